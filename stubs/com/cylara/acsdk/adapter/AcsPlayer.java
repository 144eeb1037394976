// Stand-in for the native engine's player bridge: registers nothing.
package com.cylara.acsdk.adapter;

public class AcsPlayer {
    public static void nativeClassInit() {
    }
}
