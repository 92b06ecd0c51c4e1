package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's job service (see FirebaseJobDispatcher): an Android job
 * service that hands each job Android's JobScheduler starts to onStartJob with the job's extras.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(toJobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(toJobParameters(params));
    }

    private static JobParameters toJobParameters(android.app.job.JobParameters params) {
        Bundle extras = new Bundle();
        extras.putAll(params.getExtras());
        return new JobParameters(extras);
    }
}
