package com.zallevan.client.player;

/**
 * The RTSA2 stream parameters sent with a launch.
 */
public final class StreamSdkO {

    private static final StreamSdkO INSTANCE = new StreamSdkO();

    public boolean enable;
    public int captureMode;
    public int delayThreshold;

    public static StreamSdkO StreamSdkW() {
        return INSTANCE;
    }

    public void StreamSdkQ(boolean enabled, int mode, int threshold) {
        enable = enabled;
        captureMode = mode;
        delayThreshold = threshold;
    }
}
