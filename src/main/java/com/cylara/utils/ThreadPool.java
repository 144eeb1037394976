/*
 * Shares one cached thread pool across the SDK: idle workers are reused, and a new one is made
 * when all are busy.
 */
package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on background threads.
 */
public final class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "acs-worker");
        // Daemon threads don't keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        // An exception thrown by the task is kept in the returned Future, not thrown on the
        // worker; a caller that ignores the Future never sees it.
        return executor.submit(task);
    }
}
