/*
 * Adjusts which widget providers are enabled on every broadcast it receives, whatever the action.
 * While the isEnabled125Widget preference is false, it enables the 4x1, 4x2 and 5x2 providers and
 * then sets the preference. On each run it also disables the 5x2 provider when the screen is
 * narrower than that widget's minimum width and no instance of it is placed.
 */
package com.quaravex.bannerwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaravex.bannerwidget.R;

public class AppUpdatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isEnabled  = preferences.getBoolean("isEnabled125Widget", false);
        final PackageManager pm = context.getPackageManager();
        if(!isEnabled){
            final Class[] widgetClasses = {WidgetProvider4X1.class, WidgetProvider4x2.class, WidgetProvider5x2.class};
            for(Class widgetClass : widgetClasses){
                pm.setComponentEnabledSetting(new ComponentName(context, widgetClass), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Log.d("ODP", "Widget is re-enabled " + widgetClass.getName());
            }
            // The flag is committed after the loop, so the enabling runs only once until the
            // preferences are cleared.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isEnabled125Widget", true).commit();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Compares pixel sizes: a 400 px minimum width on a 360 px wide screen disables the
        // provider.
        if(context.getResources().getDimensionPixelSize(R.dimen.widget_minwidth_5x) > metrics.widthPixels) {
            final ComponentName componentName = new ComponentName(context, WidgetProvider5x2.class);
            // Components that are already disabled are left alone, and the provider stays enabled
            // while any instance of it is placed.
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED != pm.getComponentEnabledSetting(componentName) && AppWidgetManager.getInstance(context).getAppWidgetIds(componentName).length < 1) {
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                Log.d("ODP", "Widget is disabled " + WidgetProvider5x2.class.getName());
            }
        }

    }
}
