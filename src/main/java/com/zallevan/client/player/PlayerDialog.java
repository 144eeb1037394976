/*
 * Declares only the listener through which a dialog's button click is reported, with the dialog
 * passed along.
 */
package com.zallevan.client.player;

import android.app.AlertDialog;

/**
 * Dialogs of the player.
 */
public final class PlayerDialog {

    /** Hears the click on a dialog's button. */
    public interface ClickListener {
        void onClick(AlertDialog dialog);
    }
}
