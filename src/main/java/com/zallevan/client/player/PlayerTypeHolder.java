/*
 * Keeps the shared player type, PLAYER_ACS by default, and the server's choice beside it;
 * setPlayerType changes only the local one.
 */
package com.zallevan.client.player;

/**
 * The player type in use; the server may specify one, which then wins.
 */
public final class PlayerTypeHolder {

    /** The player type the server specified, or null. */
    public static PlayerType serverPlayerType;
    public static PlayerType playerType = PlayerType.PLAYER_ACS;

    public static void setPlayerType(PlayerType type) {
        playerType = type;
    }
}
