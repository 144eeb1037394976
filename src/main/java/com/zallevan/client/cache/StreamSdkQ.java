package com.zallevan.client.cache;

import android.content.Context;

import java.io.File;

/**
 * The cloud SDK's cache folder, <cacheDir>/cloud_sdk.
 */
public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    public File dir;

    public static StreamSdkQ StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Context context) {
        dir = new File(context.getCacheDir(), "cloud_sdk");
        dir.mkdirs();
    }
}
