/*
 * Exposes the engine's fixed version string through a static getter.
 */
package com.cylara.acsdk.core;

/**
 * The engine's build settings.
 */
public final class AcsConfig {

    public static final String VERSION = "3.2.0";

    /** The engine's version. */
    public static String getVersion() {
        return VERSION;
    }
}
