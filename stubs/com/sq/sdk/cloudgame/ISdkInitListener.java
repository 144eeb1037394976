// Stand-in for the cloud-game SDK's init listener (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public interface ISdkInitListener {
    void onInitSuccess();
}
