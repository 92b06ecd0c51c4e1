/*
 * Schedules the WidgetConnectionService job for every broadcast it receives; the action is only
 * logged, not checked.
 */
package com.quaravex.bannerwidget.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetBootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("ODP", "Start WidgetBootCompletedReceiver with intent: " + intent.getAction());

        WidgetConnectionService.schedule(context);
    }
}
