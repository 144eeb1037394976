/*
 * Marks the start and end of an SDK session as ELK records that carry the channel and trace id
 * kept in the fields of the single instance.
 */
package com.zallevan.client.trace.ali;

import android.content.Context;

import com.zallevan.client.trace.ElkSender;

/**
 * The SDK session tracer: traces the start and end of each init/fini session with its channel
 * and trace id.
 */
public final class AliTracer {

    private static final AliTracer INSTANCE = new AliTracer();

    public String channel;
    public String traceId;

    public static AliTracer getInstance() {
        return INSTANCE;
    }

    public void startSession(Context context, String sessionChannel, String sessionTraceId) {
        channel = sessionChannel;
        traceId = sessionTraceId;
        trace("session_start");
    }

    /**
     * An end with no open session sends nothing, so a second endSession traces nothing more; the
     * channel is kept.
     */
    public void endSession() {
        if (traceId != null) {
            trace("session_end");
        }
        traceId = null;
    }

    private void trace(String type) {
        try {
            // No bundle is passed, so the record holds only type, time, channel and traceId.
            ElkSender.send(ElkSender.record(type, null).put("channel", channel).put("traceId", traceId));
        } catch (Exception e) {
            com.cylara.utils.Log.error("AliTracer", e.toString());
        }
    }
}
