// Stand-in for the cloud-game SDK's float menu listener (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public interface IFloatUIEventListener {
    /** A click on one of FloatUIConfig.customizeViewIds while the phone userPhoneId streams. */
    void onCustomizeViewClick(int viewId, String userPhoneId);
}
