/*
 * Copies src into destDir under the same name, overwriting a file already there, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.cylara.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file into a folder under its own name.
 */
public final class FileUtils {

    public static boolean copyToDir(File src, File destDir) {
        try {
            Files.copy(src.toPath(), new File(destDir, src.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            // A missing destDir or an unreadable src arrives here as an IOException, so callers
            // only see false.
            Log.error("FileUtils", "copy failed " + e);
            return false;
        }
    }
}
