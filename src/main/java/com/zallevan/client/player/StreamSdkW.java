package com.zallevan.client.player;

import android.app.AlertDialog;

/**
 * Dialogs of the player.
 */
public final class StreamSdkW {

    /** Hears the click on a dialog's button. */
    public interface StreamSdkY {
        void onClick(AlertDialog dialog);
    }
}
