/*
 * Process-wide static fields that InvocationHandlerHelper writes each time the MSA listener fires.
 */
package com.galravex.lib.oaid;

/**
 * The OAID found by OaidHelper, the path that found it and whether the device supports it.
 */
public class OAIDConstants {
    public static String OAID;
    public static String OAID_VERSION = "";
    public static boolean isSupportOaid;
}
