/*
 * Shows a page given per call at full width, calling setScreenOrientation with 0 before it shows
 * and with 1 after any dismiss; every close path ends in the overridden dismiss.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.view.ViewGroup
import com.galravex.cloudphone.SDKCloudPhoneManager

/**
 * A full-screen page that turns the game portrait while it shows and back to landscape after.
 */
class PortraitFullPop(private val activity: Activity) : CloudPhoneWebPop(activity) {
    private var url: String? = null

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun pageUrl(): String? = url

    fun showPopWindow(activity: Activity, url: String) {
        // Set before the base showPopWindow, which reads pageUrl to decide whether to reload.
        this.url = url
        SDKCloudPhoneManager.setScreenOrientation(0, activity)
        showPopWindow(activity)
    }

    override fun dismiss() {
        super.dismiss()
        // Uses the constructor's activity, not the one passed to showPopWindow.
        SDKCloudPhoneManager.setScreenOrientation(1, activity)
    }
}
