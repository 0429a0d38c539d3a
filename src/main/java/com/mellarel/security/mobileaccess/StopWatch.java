package com.mellarel.security.mobileaccess;

import android.os.SystemClock;

/**
 * Measures elapsed time in milliseconds.
 */
class StopWatch {
    private long mStart;
    private boolean mRunning;

    StopWatch() {
        this(true);
    }

    StopWatch(boolean startNow) {
        if (startNow) {
            start();
        }
    }

    void start() {
        mStart = SystemClock.elapsedRealtime();
        mRunning = true;
    }

    boolean isRunning() {
        return mRunning;
    }

    /** Stops the watch and returns the milliseconds since start. */
    long finish() {
        long elapsed = SystemClock.elapsedRealtime() - mStart;
        mRunning = false;
        return elapsed;
    }
}
