/*
 * Holds a task, a 500 ms interval and a Handler; RepeatingTaskRunner runs the task and reposts
 * itself through that handler.
 */
package com.mivorio.dev19570.app143270;

import android.os.Handler;

public final class RepeatingTask {
    Handler handler;
    boolean running;
    Runnable task;
    int intervalMs = 500;
    Runnable repeatRunnable;

    public RepeatingTask(Runnable runnable) {
        if (runnable != null) {
            task = runnable;
            repeatRunnable = new RepeatingTaskRunner(this);
        }

        // The Handler binds to the constructing thread's Looper.
        handler = new Handler();
    }
}
