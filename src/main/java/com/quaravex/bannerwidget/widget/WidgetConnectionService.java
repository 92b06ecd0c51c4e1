package com.quaravex.bannerwidget.widget;

import android.content.Context;
import android.content.IntentFilter;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quaravex.bannerwidget.BannerWidgetConfig;

/**
 * Registers a new {@link WidgetUpdateReceiver} on every {@link WidgetConnectionService#onStartJob},
 * in place of the one that the run before registered.
 */

public class WidgetConnectionService extends JobService {

    private static WidgetUpdateReceiver updateReceiver;

    /**
     * Schedules a job under a fixed tag that runs once any network is available.
     */
    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job myJob = dispatcher.newJobBuilder()
                .setService(WidgetConnectionService.class)
                .setTag("WIDGET_CONNECTION_TAG")
                .setConstraints(new int[]{Constraint.ON_ANY_NETWORK})
                .build();
        dispatcher.mustSchedule(myJob);
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Context context = BannerWidgetConfig.getInstance().getContext();
        if (updateReceiver != null) {
            context.unregisterReceiver(updateReceiver);
        }
        updateReceiver = new WidgetUpdateReceiver();
        // Registered on the context from BannerWidgetConfig, not on this service. The receiver of
        // an earlier run is unregistered first, so only one stays registered.
        context.registerReceiver(updateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // False tells the dispatcher that no work continues for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return true;
    }
}
