// Stand-in for the native engine's GLES renderer bridge: registers nothing.
package com.cylara.acsdk.gles;

public class EglRender {
    public static void nativeClassInit() {
    }
}
