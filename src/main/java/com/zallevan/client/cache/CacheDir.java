/*
 * Keeps one shared cache folder, named "cloud_sdk", under the app's cache directory; init creates
 * it, and the folder is null before then.
 */
package com.zallevan.client.cache;

import android.content.Context;

import java.io.File;

/**
 * The cloud SDK's cache folder, <cacheDir>/cloud_sdk.
 */
public final class CacheDir {

    private static final CacheDir INSTANCE = new CacheDir();

    /**
     * Null until init runs, and null again after CloudCache.release, so readers must handle null.
     */
    public File dir;

    public static CacheDir getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        dir = new File(context.getCacheDir(), "cloud_sdk");
        dir.mkdirs();
    }
}
