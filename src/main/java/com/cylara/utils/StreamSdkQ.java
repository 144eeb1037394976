package com.cylara.utils;

import android.content.Context;
import android.os.Build;

/**
 * Holds the application context and reports the CPU ABI of the engine's libraries.
 */
public final class StreamSdkQ {

    private static Context context;

    public static void StreamSdkQ(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context StreamSdkQ() {
        return context;
    }

    /** The first ABI the device supports, e.g. "arm64-v8a". */
    public static String StreamSdkW() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
