/*
 * Builds a cpc_stream record from the bundle's values plus the step name, code and error, and
 * hands it to ElkSender, which either buffers it or posts it.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

/**
 * Traces the steps of a cloud phone stream to ELK.
 */
public final class ElkCpcStreamTracer {

    public enum StreamingSteps {
        START, ANNOUNCEMENT, QUEUE, CONNECT
    }

    private static final ElkCpcStreamTracer INSTANCE = new ElkCpcStreamTracer();

    public static ElkCpcStreamTracer getInstance() {
        return INSTANCE;
    }

    /** A stream starts. */
    public void traceStart(Bundle bundle) {
        trace(StreamingSteps.START, bundle, 0, "");
    }

    public void trace(StreamingSteps step, Bundle bundle, int code, String error) {
        try {
            // Errors from put are caught and only logged, so a trace call never throws into the
            // stream code.
            ElkSender.send(ElkSender.record("cpc_stream", bundle).put("step", step.name())
                    .put("code", code).put("error", error));
        } catch (Exception e) {
            com.cylara.utils.Log.error("ElkCpcStreamTracer", e.toString());
        }
    }
}
