package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on background threads.
 */
public final class StreamSdkO {

    private static final StreamSdkO INSTANCE = new StreamSdkO();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "acs-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static StreamSdkO StreamSdkQ() {
        return INSTANCE;
    }

    public Future<?> StreamSdkQ(Runnable task) {
        return executor.submit(task);
    }
}
