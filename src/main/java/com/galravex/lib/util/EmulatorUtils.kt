/*
 * Guesses from build properties whether the app is running on an emulator.
 */
package com.galravex.lib.util

import android.os.Build

object EmulatorUtils {
    /**
     * True when the build properties are those of an emulator image.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        // Any single match is enough. goldfish and ranchu are the Android emulator's hardware
        // names, and the generic and sdk prefixes mark stock emulator images.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
                || Build.PRODUCT.startsWith("sdk")
    }
}
