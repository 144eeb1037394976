package com.zallevan.client.trace;

import android.os.Bundle;

/**
 * The ELK tracer for records the host sends.
 */
public final class StreamSdkY {

    private static final StreamSdkY INSTANCE = new StreamSdkY();

    public static StreamSdkY StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(TraceType type, String traceCode, int code, String msg, String response, Bundle bundle) {
        try {
            StreamSdkE.send(StreamSdkE.record(String.valueOf(type), bundle).put("traceCode", traceCode)
                    .put("code", code).put("msg", msg).put("response", response));
        } catch (Exception e) {
            com.cylara.utils.Log.error("ElkTracer", e.toString());
        }
    }
}
