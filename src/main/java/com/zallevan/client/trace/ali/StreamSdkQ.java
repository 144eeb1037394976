package com.zallevan.client.trace.ali;

import android.content.Context;

import com.zallevan.client.trace.StreamSdkE;

/**
 * The SDK session tracer: traces the start and end of each init/fini session with its channel
 * and trace id.
 */
public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    public String channel;
    public String traceId;

    public static StreamSdkQ StreamSdkW() {
        return INSTANCE;
    }

    public void StreamSdkQ(Context context, String sessionChannel, String sessionTraceId) {
        channel = sessionChannel;
        traceId = sessionTraceId;
        trace("session_start");
    }

    public void StreamSdkQ() {
        if (traceId != null) {
            trace("session_end");
        }
        traceId = null;
    }

    private void trace(String type) {
        try {
            StreamSdkE.send(StreamSdkE.record(type, null).put("channel", channel).put("traceId", traceId));
        } catch (Exception e) {
            com.cylara.utils.Log.error("AliTracer", e.toString());
        }
    }
}
