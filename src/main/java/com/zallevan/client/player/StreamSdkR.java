package com.zallevan.client.player;

/**
 * Clears the cloud cache automatically after too many connection errors.
 */
public final class StreamSdkR {

    private static final StreamSdkR INSTANCE = new StreamSdkR();

    public int maxErrTimes = -1;

    public static StreamSdkR StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(int times) {
        maxErrTimes = times;
    }
}
