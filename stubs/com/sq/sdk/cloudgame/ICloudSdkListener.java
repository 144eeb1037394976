// Stand-in for the cloud-game SDK's session message listener (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public interface ICloudSdkListener {
    void onMessage(int code, String message);
}
