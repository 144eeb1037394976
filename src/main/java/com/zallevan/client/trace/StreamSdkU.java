package com.zallevan.client.trace;

import android.os.Bundle;

/**
 * Traces the result of a file upload to a cloud phone.
 */
public final class StreamSdkU {

    private static final StreamSdkU INSTANCE = new StreamSdkU();

    public static StreamSdkU StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Bundle bundle, String pkgName, int code, String msg, String json) {
        try {
            StreamSdkE.send(StreamSdkE.record("upload", bundle).put("pkgName", pkgName)
                    .put("code", code).put("msg", msg).put("response", json));
        } catch (Exception e) {
            com.cylara.utils.Log.error("StreamSdkU", e.toString());
        }
    }
}
