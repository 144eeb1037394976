/*
 * Trims the SDK log: once sdk.log in Log's folder grows past MAX_SIZE it is deleted, and Log's
 * next write creates it anew.
 */
package com.cylara.utils;

import java.io.File;

/**
 * Sets up the SDK's log folder: keeps the log file under 2 MB by starting it anew.
 */
public final class BSLog {

    public static final long MAX_SIZE = 2 * 1024 * 1024;

    public static void setup() {
        File dir = Log.logDir();
        File file = dir == null ? null : new File(dir, "sdk.log");
        // A missing file has length 0 and a null folder means no context yet, so neither deletes
        // anything; a file of exactly 2,097,152 bytes is kept.
        if (file != null && file.length() > MAX_SIZE && !file.delete()) {
            android.util.Log.e("BSLog", "can't reset " + file);
        }
    }
}
