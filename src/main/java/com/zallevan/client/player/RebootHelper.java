/*
 * Holds one shared flag. StreamPlayer.reboot sets it when the reboot command was sent, and any
 * onReboot event or reset clears it.
 */
package com.zallevan.client.player;

/**
 * Tracks a reboot of the cloud device in progress.
 */
public final class RebootHelper {

    private static final RebootHelper INSTANCE = new RebootHelper();

    public boolean rebooting;

    public static RebootHelper getInstance() {
        return INSTANCE;
    }

    /** Forgets any reboot in progress. */
    public void reset() {
        rebooting = false;
    }
}
