package com.cylara.acsdk.media;

/**
 * The video view the player draws into (102: TextureView).
 */
public final class StreamSdkW {

    public static int videoViewType;

    public static void StreamSdkG(int type) {
        videoViewType = type;
    }
}
