// Stand-in for the cloud-game SDK's application hook (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

import android.app.Application;

public class CloudSdkSuper {
    /** The application handed in by onAppCreate. */
    public static Application application;
    public static boolean debug;

    public static void onAppCreate(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }
}
