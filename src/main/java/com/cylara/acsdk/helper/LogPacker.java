/*
 * Packs the SDK's log folder into a tar in the app's cache directory for the client log upload.
 * The millisecond timestamp in the name keeps successive packs apart.
 */
package com.cylara.acsdk.helper;

import com.zallevan.client.utils.TarUtils;
import com.cylara.utils.ContextHolder;
import com.cylara.utils.Log;

import java.io.File;

/**
 * Packs the SDK's log folder for the client log upload.
 */
public final class LogPacker {

    /** A tar of the log folder in the cache dir, named client_logs_<time>.tar. */
    public static File packLogs() {
        File logDir = Log.logDir();
        File tar = new File(ContextHolder.getContext().getCacheDir(), "client_logs_" + System.currentTimeMillis() + ".tar");
        if (!logDir.isDirectory()) {
            // A missing log folder is created first, so the tar is built from an empty folder
            // instead of a path that does not exist.
            logDir.mkdirs();
        }
        TarUtils.compressFiles(tar.getPath(), logDir);
        return tar;
    }
}
