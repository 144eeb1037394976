package com.zallevan.client.launch;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs launch tasks on the main thread after a delay.
 */
public final class StreamSdkE {

    private static final StreamSdkE INSTANCE = new StreamSdkE();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static StreamSdkE StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
