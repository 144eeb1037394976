/*
 * One shared set of values that StreamPlayer.connect joins into the rtsa2 parameter; for example,
 * true, 1, 200 gives "true,1,200". All are false or 0 until setParams.
 */
package com.zallevan.client.player;

/**
 * The RTSA2 stream parameters sent with a launch.
 */
public final class Rtsa2Params {

    private static final Rtsa2Params INSTANCE = new Rtsa2Params();

    public boolean enable;
    public int captureMode;
    public int delayThreshold;

    public static Rtsa2Params getInstance() {
        return INSTANCE;
    }

    public void setParams(boolean enabled, int mode, int threshold) {
        enable = enabled;
        captureMode = mode;
        delayThreshold = threshold;
    }
}
