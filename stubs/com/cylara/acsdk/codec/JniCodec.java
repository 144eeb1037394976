// Stand-in for the native engine's video codec bridge: registers nothing.
package com.cylara.acsdk.codec;

public class JniCodec {
    public static void nativeClassInit() {
    }
}
