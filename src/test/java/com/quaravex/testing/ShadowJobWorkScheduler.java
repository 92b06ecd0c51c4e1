package com.quaravex.testing;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * The system's JobScheduler, for work enqueued to a job (JobIntentService from API 26): it keeps
 * the work that Robolectric's scheduler drops, and runs it as the system does, binding the job's
 * service and starting the job with a callback that hands the work out one item at a time.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private final Map<Integer, Queue<JobWorkItem>> work = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
        return super.enqueue(job, item);
    }

    /** Starts the job in the service that the system created for it. */
    public void run(JobInfo job, Service service) throws RemoteException {
        Queue<JobWorkItem> queue = work.getOrDefault(job.getId(), new ArrayDeque<>());
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dequeueWork")) {
                        return queue.poll();
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return callback;
            }
        };
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(
                binder, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
    }
}
