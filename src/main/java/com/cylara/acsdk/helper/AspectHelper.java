/*
 * Keeps one process-wide frame aspect value, which setFixedAspect overwrites.
 */
package com.cylara.acsdk.helper;

/**
 * The fixed frame aspect the player keeps.
 */
public final class AspectHelper {

    public static int fixedAspect;

    public static void setFixedAspect(int aspect) {
        fixedAspect = aspect;
    }
}
