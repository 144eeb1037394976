package com.cylara.acsdk.helper;

import com.zallevan.client.utils.StreamSdkY;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkQ;

import java.io.File;

/**
 * Packs the SDK's log folder for the client log upload.
 */
public final class StreamSdkE {

    /** A tar of the log folder in the cache dir, named client_logs_<time>.tar. */
    public static File StreamSdkQ() {
        File logDir = Log.logDir();
        File tar = new File(StreamSdkQ.StreamSdkQ().getCacheDir(), "client_logs_" + System.currentTimeMillis() + ".tar");
        if (!logDir.isDirectory()) {
            logDir.mkdirs();
        }
        StreamSdkY.compressFiles(tar.getPath(), logDir);
        return tar;
    }
}
