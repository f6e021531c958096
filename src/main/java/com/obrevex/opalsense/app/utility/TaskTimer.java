/*
 * Repeats a TimerTask by re-posting one Runnable to a Handler after each run. The runnable field
 * is the only shared state: schedule replaces it and stop clears it. Each run checks that field
 * before posting again, so a call to stop or schedule, even from inside the task, ends the old
 * chain.
 */
package com.obrevex.opalsense.app.utility;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs a task repeatedly on the handler's thread, without a separate timer thread.
 */
public class TaskTimer {

    private final Handler handler;
    /**
     * Holds the currently active chain, or null when nothing is scheduled.
     */
    private Runnable runnable;

    public TaskTimer(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs task every periodMs, the first time one period from now. Replaces any task already
     * scheduled.
     */
    public void schedule(final TimerTask task, final long periodMs) {
        // Cancelling first stops the old and new chains from both running.
        stop();

        runnable = new Runnable() {
            @Override
            public void run() {
                task.run();

                // The task may have stopped or replaced this schedule.
                if (runnable == this) {
                    // The identity check also covers stop being called during task.run: the field
                    // is then null, so the chain is not posted again.
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        handler.postDelayed(runnable, periodMs);
    }

    public void stop() {
        if (runnable != null) {
            // removeCallbacks removes any pending post. Clearing the field also stops a run that
            // is executing right now from posting itself again.
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
