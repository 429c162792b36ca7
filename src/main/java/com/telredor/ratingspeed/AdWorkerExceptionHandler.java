/*
 * Routes uncaught exceptions by thread name. Failures on threads whose lowercased name starts with
 * "adworker" are only logged as warnings. All other failures go to the handler given at
 * construction, or are rethrown wrapped in a RuntimeException when none was given.
 */
package com.telredor.ratingspeed;

import android.util.Log;

class AdWorkerExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SpeedTestFragment fragment;
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

    AdWorkerExceptionHandler(SpeedTestFragment fragment, Thread.UncaughtExceptionHandler exceptionHandler) {
        this.fragment = fragment;
        this.defaultExceptionHandler = exceptionHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Lowercasing first makes the match case-insensitive, so "AdWorker-3" and "ADWORKER" both
        // count.
        if (t.getName().toLowerCase().startsWith("adworker")) {
            Log.w("ADMOB", "AdWorker thread thrown an exception.", e);
        } else {
            if (this.defaultExceptionHandler != null) {
                this.defaultExceptionHandler.uncaughtException(t, e);
            } else {
                throw new RuntimeException("No default uncaught exception handler.", e);
            }
        }
    }
}
