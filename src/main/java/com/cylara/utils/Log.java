/*
 * Sends each tagged line to logcat and, once ContextHolder yields a context, appends it with a
 * millisecond timestamp to sdk.log under files/acs_logs, the same file BSLog trims. Before a
 * context exists, lines reach logcat only.
 */
package com.cylara.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tagged log lines for the streaming client. Each line goes to android.util.Log and, once the
 * context is known, is appended to the SDK's log folder that the client log upload packs.
 */
public final class Log {

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
        write("E", tag, msg);
    }

    /** The folder of the SDK's log files, or null before the context holder is set. */
    public static File logDir() {
        // Null here keeps write from touching the disk until ContextHolder can supply a context.
        if (ContextHolder.getContext() == null) {
            return null;
        }
        return new File(ContextHolder.getContext().getFilesDir(), "acs_logs");
    }

    /**
     * Synchronized on the class, so lines from several threads are appended whole and one at a
     * time.
     */
    private static synchronized void write(String level, String tag, String msg) {
        File dir = logDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        // A new formatter per line; Locale.US keeps the digits ASCII in any device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "sdk.log"), true)) {
            // Shape after the time: level letter, slash, tag, colon, message, e.g. "I/FileUtils:
            // copy failed ...".
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Goes to logcat only, since calling error here would re-enter write.
            android.util.Log.e("Log", "write failed " + e);
        }
    }
}
