/*
 * Keeps one application context for the package, falling back to the running application found by
 * reflection, and picks the ABI whose native libraries apply. Log.logDir reads getContext, so the
 * log file stays unused until one of these paths yields a context.
 */
package com.cylara.utils;

import android.content.Context;
import android.os.Build;

/**
 * Holds the application context and reports the CPU ABI of the engine's libraries.
 */
public final class ContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        // Storing the application context rather than ctx keeps an Activity from being held; null
        // clears the holder.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    /** The context set by init, or else the running application. */
    public static Context getContext() {
        if (context == null) {
            try {
                // The reflected result is cached in context, so this lookup runs only until it
                // first yields one.
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                // Logs straight to android.util.Log, because this package's Log would call
                // getContext again through logDir.
                android.util.Log.e("ContextHolder", "no application " + e);
            }
        }
        return context;
    }

    /** The first ABI the device supports, e.g. "arm64-v8a". */
    public static String getLibCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is in preference order; the older CPU_ABI is read only when it is empty.
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
