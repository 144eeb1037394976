/*
 * Holds one process-wide video view type, which setVideoViewType overwrites.
 */
package com.cylara.acsdk.media;

/**
 * The video view the player draws into (102: TextureView).
 */
public final class VideoViewConfig {

    public static int videoViewType;

    public static void setVideoViewType(int type) {
        videoViewType = type;
    }
}
