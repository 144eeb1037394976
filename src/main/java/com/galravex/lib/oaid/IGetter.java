/*
 * Receives the outcome of an OAID lookup, either the identifier or the failure.
 */
package com.galravex.lib.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
