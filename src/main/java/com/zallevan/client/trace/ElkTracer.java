/*
 * Builds a record whose type is the TraceType name, adds the trace code, result code, message and
 * response to the bundle's values, and sends it through ElkSender; errors are only logged.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

/**
 * The ELK tracer for records the host sends.
 */
public final class ElkTracer {

    private static final ElkTracer INSTANCE = new ElkTracer();

    public static ElkTracer getInstance() {
        return INSTANCE;
    }

    public void trace(TraceType type, String traceCode, int code, String msg, String response, Bundle bundle) {
        try {
            ElkSender.send(ElkSender.record(String.valueOf(type), bundle).put("traceCode", traceCode)
                    .put("code", code).put("msg", msg).put("response", response));
        } catch (Exception e) {
            com.cylara.utils.Log.error("ElkTracer", e.toString());
        }
    }
}
