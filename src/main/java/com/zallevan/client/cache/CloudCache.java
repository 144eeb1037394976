/*
 * Sets up, forgets and empties the SDK's cache. init creates the shared CacheDir folder, release
 * drops the reference to it, and clear deletes everything inside the folder along with the cloud
 * phones' addresses kept by SpUtils.
 */
package com.zallevan.client.cache;

import android.content.Context;

import com.zallevan.client.utils.SpUtils;
import com.cylara.utils.Log;

import java.io.File;

/**
 * The cloud SDK's cache: its folder and the cloud phones' addresses kept by SpUtils.
 */
public final class CloudCache {

    private static final CloudCache INSTANCE = new CloudCache();

    public static CloudCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        CacheDir.getInstance().init(context);
    }

    public void release() {
        CacheDir.getInstance().dir = null;
    }

    /** Empties the cache folder and the cloud phones' addresses. */
    public void clear() {
        delete(CacheDir.getInstance().dir, false);
        SpUtils.clearUserPhoneCache();
        Log.info("CloudCache", "cleared");
    }

    /**
     * Deletes depth first, so each folder is empty before its own delete. With self false the top
     * folder itself is kept, and a null file (after release) deletes nothing.
     */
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
