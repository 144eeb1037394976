package com.cylara.acsdk.helper;

/**
 * The fixed frame aspect the player keeps.
 */
public final class StreamSdkW {

    public static int fixedAspect;

    public static void StreamSdkQ(int aspect) {
        fixedAspect = aspect;
    }
}
