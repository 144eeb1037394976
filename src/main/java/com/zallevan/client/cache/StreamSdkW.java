package com.zallevan.client.cache;

import android.content.Context;

import com.zallevan.client.utils.SpUtils;
import com.cylara.utils.Log;

import java.io.File;

/**
 * The cloud SDK's cache: its folder and the cloud phones' addresses kept by SpUtils.
 */
public final class StreamSdkW {

    private static final StreamSdkW INSTANCE = new StreamSdkW();

    public static StreamSdkW StreamSdkE() {
        return INSTANCE;
    }

    public void StreamSdkW(Context context) {
        StreamSdkQ.StreamSdkQ().StreamSdkQ(context);
    }

    public void StreamSdkW() {
        StreamSdkQ.StreamSdkQ().dir = null;
    }

    /** Empties the cache folder and the cloud phones' addresses. */
    public void StreamSdkQ() {
        delete(StreamSdkQ.StreamSdkQ().dir, false);
        SpUtils.clearUserPhoneCache();
        Log.info("CloudCache", "cleared");
    }

    private static void delete(File file, boolean self) {
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
