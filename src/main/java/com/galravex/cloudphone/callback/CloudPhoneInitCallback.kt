/*
 * Tells the host app how cloud-phone init ended: InitCallBack reports failures,
 * InitCloudSdkListener success.
 */
package com.galravex.cloudphone.callback

/**
 * Result of SDKCloudPhoneManager.init for the host app.
 */
interface CloudPhoneInitCallback {
    fun initSuccess()
    fun initError(code: Int, msg: String)
}
