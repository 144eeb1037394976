/*
 * Posts delayed tasks to a handler bound to the main looper, so every task runs on the main thread
 * whichever thread schedules it.
 */
package com.zallevan.client.launch;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs launch tasks on the main thread after a delay.
 */
public final class LaunchScheduler {

    private static final LaunchScheduler INSTANCE = new LaunchScheduler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LaunchScheduler getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
