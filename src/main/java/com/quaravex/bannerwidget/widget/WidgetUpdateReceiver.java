/*
 * Reacts to connectivity broadcasts, which WidgetConnectionService registers it for, by asking
 * every widget provider to refresh. When an active network is connected or connecting, it sends
 * each of the four provider classes an explicit update broadcast that carries that provider's
 * placed widget ids.
 */
package com.quaravex.bannerwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WidgetUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ODP", "Start WidgetUpdateReceiver intent: " + intent.getAction());

        // A broadcast without extras is ignored before any network check.
        if (intent.getExtras() == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // isConnectedOrConnecting also accepts a network that is still coming up.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            final Class[] widgetClasses = {
                    WidgetProvider4X1.class,
                    WidgetProvider4x2.class,
                    WidgetProvider4x3.class,
                    WidgetProvider5x2.class
            };

            // The update is sent for every class, even when getAppWidgetIds returns an empty
            // array.
            for (Class widgetClass : widgetClasses) {
                int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, widgetClass.getName()));

                Intent updateIntent = new Intent(context, widgetClass);
                updateIntent.setAction(
                        AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(updateIntent);
            }
        } else {
            Log.d("ODP", "WidgetUpdateReceiver: No active network or disconnected!");
        }
    }
}
