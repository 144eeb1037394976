/*
 * Lists the players that can show a stream; PLAYER_ACS is the only one, and the default.
 */
package com.zallevan.client.player;

/**
 * The player that shows a stream.
 */
public enum PlayerType {
    PLAYER_ACS
}
