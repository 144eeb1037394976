package com.zallevan.client.player;

/**
 * The player type in use; the server may specify one, which then wins.
 */
public final class StreamSdkY {

    /** The player type the server specified, or null. */
    public static PlayerType StreamSdkE_2;
    public static PlayerType playerType = PlayerType.PLAYER_ACS;

    public static void StreamSdkQ(PlayerType type) {
        playerType = type;
    }
}
