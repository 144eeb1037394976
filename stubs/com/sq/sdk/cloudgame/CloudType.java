// Stand-in for the cloud-game SDK's cloud type (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public enum CloudType {
    CLOUD_TYPE_APP, CLOUD_TYPE_GAME
}
