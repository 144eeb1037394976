/*
 * Checks the app's native library directory for the MSA library file.
 */
package com.galravex.lib.oaid;

import android.content.Context;

import java.io.File;

/**
 * Finds the MSA security library bundled with the app.
 */
public class SoChecker {
    private static final String MSA_LIB = "msaoaidsec";

    /**
     * Returns the library name to load, or "" when the app ships none.
     */
    public String checkSo(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        // The file name follows the lib<name>.so convention, giving libmsaoaidsec.so. A null
        // directory counts as absent.
        if (dir != null && new File(dir, "lib" + MSA_LIB + ".so").exists()) {
            return MSA_LIB;
        }
        return "";
    }
}
