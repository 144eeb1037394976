/*
 * Global engine flags. nativeShadowVersion switches the shadow version protocol on, and nothing
 * here turns it off again.
 */
package com.cylara.acsdk.adapter;

/**
 * Engine switches set by the SDK.
 */
public final class AcsConfigEx {

    /** The shadow version protocol is on. */
    public static boolean shadowVersion;

    public static void nativeShadowVersion() {
        shadowVersion = true;
    }
}
