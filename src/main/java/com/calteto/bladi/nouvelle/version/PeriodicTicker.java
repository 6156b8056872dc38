/*
 * Reposts itself on a main-looper Handler after each run, so the task always runs on the main
 * thread, whichever thread calls start().
 */
package com.calteto.bladi.nouvelle.version;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread once a second between start() and stop(); the screens use it
 * to make the current time blink.
 */
final class PeriodicTicker implements Runnable {

    private static final long INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    PeriodicTicker(Runnable task) {
        this.task = task;
    }

    /**
     * The first run comes one interval after start. Starting again restarts the interval.
     */
    void start() {
        // Removing any pending post first keeps a single chain alive, so a second start() cannot
        // double the tick rate.
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL_MS);
    }

    /**
     * Safe to call when not started.
     */
    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        task.run();
        // The next post is scheduled after the task returns, so each interval counts from the end
        // of the previous run.
        handler.postDelayed(this, INTERVAL_MS);
    }
}
