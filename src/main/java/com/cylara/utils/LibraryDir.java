/*
 * Empties a library folder of what an earlier load left, then makes sure the folder exists.
 */
package com.cylara.utils;

import android.content.Context;

import java.io.File;

/**
 * Prepares the app's private library folder: creates it and removes what an earlier load left.
 */
public final class LibraryDir {

    public static boolean prepare(Context context, File dir) {
        // Null when dir does not exist or can't be listed; only direct entries are deleted, and a
        // non-empty subfolder fails to delete and stays.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                if (!file.delete()) {
                    Log.info("LibraryDir", "can't delete " + file);
                }
            }
        }
        // True when the folder already exists or was just created.
        return dir.isDirectory() || dir.mkdirs();
    }
}
