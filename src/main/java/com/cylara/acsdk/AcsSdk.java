/*
 * Holds the engine's process-wide settings. These are a static working folder that initDir fixes,
 * a launch delay kept on the single instance, and a private SharedPreferences file named acsdk.
 * The preferences are reached through ContextHolder's context on every call, so that holder needs
 * a context before they are used.
 */
package com.cylara.acsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylara.utils.Log;

import java.io.File;

/**
 * The engine's settings: its working folder, the launch delay and its preferences.
 */
public final class AcsSdk {

    private static final AcsSdk INSTANCE = new AcsSdk();

    /** The SDK's working folder. */
    public static File sdkDir;
    /** Delay before a launch, in ms. */
    public long launchDelayMs;

    /** Sets up the working folder; with suffix, a "_business" folder beside dir. */
    public static void initDir(Context context, File dir, boolean suffix) {
        // With suffix the folder sits beside dir rather than inside it: /data/x becomes
        // /data/x_business.
        sdkDir = suffix ? new File(dir.getPath() + "_business") : dir;
        // mkdirs runs only when the folder is missing. A failure is only logged and sdkDir keeps
        // the path, so later users may find no folder there.
        if (!sdkDir.isDirectory() && !sdkDir.mkdirs()) {
            Log.error("AcsSdk", "can't create " + sdkDir);
        }
    }

    public static void initDir(Context context, File dir) {
        initDir(context, dir, false);
    }

    public static AcsSdk getInstance() {
        return INSTANCE;
    }

    public void setLaunchDelayed(long delayMs) {
        launchDelayMs = delayMs;
    }

    /** The engine's preferences ("acsdk"). */
    public static SharedPreferences getPreferences() {
        return com.cylara.utils.ContextHolder.getContext().getSharedPreferences("acsdk", Context.MODE_PRIVATE);
    }
}
