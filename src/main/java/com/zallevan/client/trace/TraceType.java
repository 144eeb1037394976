/*
 * Kinds of trace records; ElkTracer writes the constant's name as the record type.
 */
package com.zallevan.client.trace;

/**
 * Kinds of trace records.
 */
public enum TraceType {
    LAUNCH, STREAM, REQUEST, UPLOAD, CUSTOM
}
