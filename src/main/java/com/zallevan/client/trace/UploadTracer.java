/*
 * Sends an upload record through ElkSender with the bundle's values plus the package name, result
 * code, message and response; JSON errors are only logged.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

/**
 * Traces the result of a file upload to a cloud phone.
 */
public final class UploadTracer {

    private static final UploadTracer INSTANCE = new UploadTracer();

    public static UploadTracer getInstance() {
        return INSTANCE;
    }

    public void trace(Bundle bundle, String pkgName, int code, String msg, String json) {
        try {
            // These keys are put after the bundle's values, so they overwrite bundle keys of the
            // same name.
            ElkSender.send(ElkSender.record("upload", bundle).put("pkgName", pkgName)
                    .put("code", code).put("msg", msg).put("response", json));
        } catch (Exception e) {
            com.cylara.utils.Log.error("UploadTracer", e.toString());
        }
    }
}
