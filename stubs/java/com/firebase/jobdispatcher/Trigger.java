package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's trigger factory (see FirebaseJobDispatcher).
 */
public final class Trigger {

    private Trigger() {
    }

    public static JobTrigger.ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger.ExecutionWindowTrigger(windowStart, windowEnd);
    }
}
