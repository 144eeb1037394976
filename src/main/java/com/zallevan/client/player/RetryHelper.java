/*
 * Holds the shared paused flag set through setPaused, for the code that decides whether to
 * reconnect the player.
 */
package com.zallevan.client.player;

/**
 * Reconnect attempts of the player; none are made while the player's page is paused.
 */
public final class RetryHelper {

    private static final RetryHelper INSTANCE = new RetryHelper();

    public boolean paused;

    public static RetryHelper getInstance() {
        return INSTANCE;
    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }
}
