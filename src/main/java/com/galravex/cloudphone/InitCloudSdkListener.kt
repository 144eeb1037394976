/*
 * Runs when the cloud-game SDK finishes initialising: marks the manager initialised, counts the
 * init, shows the floating console over the activity, then tells the host through the manager's
 * stored callback if one is set.
 */
package com.galravex.cloudphone

import android.app.Activity
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.sq.sdk.cloudgame.ISdkInitListener

/**
 * The cloud-game SDK is ready: init has succeeded, the floating console shows over the game.
 */
class InitCloudSdkListener(private val bean: SDKLoginResultBean, private val activity: Activity) : ISdkInitListener {
    override fun onInitSuccess() {
        SDKCloudPhoneManager.initSuccess = true
        // Counts every successful init, so a repeated init raises it past 1.
        SDKCloudPhoneManager.sdkInitCount++
        CloudPhoneFloatPopup.getInstance(activity).show()
        SDKCloudPhoneManager.cloudPhoneInitCallback?.initSuccess()
    }
}
