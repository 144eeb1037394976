/*
 * Routes clicks on custom views of the cloud-game SDK's float menu: the restart view restarts the
 * given cloud phone, the back-to-game view sends a back report with a fixed label, and other view
 * ids are ignored.
 */
package com.galravex.cloudphone

import com.sq.sdk.cloudgame.IFloatUIEventListener

/**
 * Clicks on the cloud-game SDK's float menu: restart the phone, or report the way back to the game.
 */
class FloatUIEventListener : IFloatUIEventListener {
    override fun onCustomizeViewClick(viewId: Int, userPhoneId: String) {
        if (viewId == R.id.restartLayout) {
            SDKCloudPhoneManager.restartDevice(userPhoneId)
        } else if (viewId == R.id.backGameLayout) {
            SDKCloudPhoneManager.cloudPhoneBackReport("确定")
        }
    }
}
