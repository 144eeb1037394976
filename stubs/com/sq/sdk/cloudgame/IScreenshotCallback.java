// Stand-in for the cloud-game SDK's screenshot callback (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public interface IScreenshotCallback {
    boolean onResult(int code, String message);
}
