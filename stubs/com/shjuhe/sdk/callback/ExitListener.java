// Stand-in for the shjuhe host aggregator's exit callback.
package com.shjuhe.sdk.callback;

public interface ExitListener {
    /** The channel lets the game exit now. */
    void onConfirm();
}
