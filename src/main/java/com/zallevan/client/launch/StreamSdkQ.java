package com.zallevan.client.launch;

import android.os.Bundle;

/**
 * The player launcher: keeps the bundle of the current launch.
 */
public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    private Bundle launchBundle = new Bundle();

    public static StreamSdkQ StreamSdkW() {
        return INSTANCE;
    }

    /** The current launch's bundle, empty before any launch. */
    public Bundle StreamSdkE() {
        return launchBundle;
    }
}
