/*
 * Holds the shared limit of connection errors for the cache clearing; it stays -1 until
 * setMaxErrTimes sets it.
 */
package com.zallevan.client.player;

/**
 * Clears the cloud cache automatically after too many connection errors.
 */
public final class CacheAutoClear {

    private static final CacheAutoClear INSTANCE = new CacheAutoClear();

    public int maxErrTimes = -1;

    public static CacheAutoClear getInstance() {
        return INSTANCE;
    }

    public void setMaxErrTimes(int times) {
        maxErrTimes = times;
    }
}
