/*
 * Holds one single-thread executor, so tasks submitted to one instance run one at a time, in the
 * order they were submitted.
 */
package com.hy.trading.view.widget.imagepicker.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The picker's shared background thread, which runs the media load tasks one after another.
 */
public class TaskExecutor {

    public static TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ExecutorService getExecutor() {
        return executor;
    }
}
