package com.quaravex.bannerwidget.widget;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Starts a new {@link WidgetUpdateTask} on every {@link ScheduleNextUpdateService#onStartJob}.
 */

public class ScheduleNextUpdateService extends JobService {

    private int widgetId;
    private Class receiverClass;
    private String tag;
    private boolean silent;

    public ScheduleNextUpdateService(){
        // framework calls default constructor
    }

    /**
     * Names the service to schedule. The system creates the service through the default
     * constructor, and onStartJob reads the widget id, receiver class and feed tag from the job's
     * extras.
     */
    public ScheduleNextUpdateService(int widgetId, Class receiverClass, String tag, boolean silent) {
        this.widgetId = widgetId;
        this.receiverClass = receiverClass;
        this.tag = tag;
        this.silent = silent;
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Bundle extras = job.getExtras();
        widgetId = extras.getInt("appWidgetId");
        tag = extras.getString("feedTag");
        try {
            receiverClass = Class.forName(extras.getString("receiverClass"));
        } catch (ClassNotFoundException e) {
            receiverClass = null;
        }
        WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask(ScheduleNextUpdateService.this, widgetId, receiverClass, tag, silent);
        widgetUpdateTask.execute();
        // False tells the dispatcher the job is finished, while WidgetUpdateTask carries on by
        // itself.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // True asks the dispatcher to retry the job if it is stopped.
        return true;
    }
}
