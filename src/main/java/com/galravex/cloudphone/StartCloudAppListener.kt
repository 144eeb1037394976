/*
 * Forwards every message of a cloud-phone session to SDKCloudPhoneManager.onHandleMessage
 * unchanged, whatever its code.
 */
package com.galravex.cloudphone

import com.sq.sdk.cloudgame.ICloudSdkListener

/**
 * Hands the messages of the cloud phone userPhoneId's session to SDKCloudPhoneManager.
 */
class StartCloudAppListener(private val userPhoneId: String) : ICloudSdkListener {
    override fun onMessage(code: Int, message: String) {
        SDKCloudPhoneManager.onHandleMessage(code, message)
    }
}
