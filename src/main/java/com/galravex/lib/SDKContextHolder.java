/*
 * Keeps two contexts for the SDK: the application context for long-lived work such as
 * StatisticsSql's database, and getContext for UI, which falls back to the application context.
 */
package com.galravex.lib;

import android.content.Context;

/**
 * Holds the SDK's contexts: the application context and the last context handed in (the
 * foreground Activity once GMSDKUtil.init has registered the lifecycle callbacks).
 */
public class SDKContextHolder {
    private static Context sApplicationContext;
    private static Context sContext;

    public static void init(Context context) {
        // context must not be null; each call replaces both contexts.
        sApplicationContext = context.getApplicationContext();
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static Context getContext() {
        return sContext != null ? sContext : sApplicationContext;
    }
}
