package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's triggers (see FirebaseJobDispatcher): a window, in
 * seconds from now, in which the job runs.
 */
public class JobTrigger {

    public static final class ExecutionWindowTrigger extends JobTrigger {
        final int windowStart;
        final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }
    }
}
