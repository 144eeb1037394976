/*
 * Handles the SDKInitRequest answer. On success the parsed login result goes to SDKGlobals; the
 * login report is sent at once if statistics registration has finished, otherwise flagged for
 * SDKConfigureListener; then the cloud-game SDK is initialised. The host's callback hears a
 * failure here, or success later through InitCloudSdkListener.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.util.Log
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import org.json.JSONObject
import sdk.cloud.core.data.SDKGlobals

/**
 * Answer of the login (SDKInitRequest): keeps the login result, sends or defers the login report,
 * and initialises the cloud-game SDK; a refused or failed login goes to the host's callback.
 */
class InitCallBack(private val activity: Activity, private val callback: CloudPhoneInitCallback?) : ISQHttpCallBack {
    override fun onSuccess(code: Int, msg: String, t: JSONObject?) {
        // Code 200 without a data object also fails, reported with code 200 and the server's msg.
        if (!code.getNetCode() || t == null) {
            callback?.initError(code, msg)
            return
        }
        val bean = SDKLoginResultBean.fromJson(t)
        // Stored before the report and the SDK init, so later SdkH5Request calls carry the new
        // token in their header.
        SDKGlobals.loginResultBean = bean
        SDKGlobals.pkgName = activity.packageName
        // Together with needLoginReport this forms a handshake with SDKConfigureListener:
        // whichever of the two answers arrives second sends the report.
        if (SDKCloudPhoneManager.SDKConfigure_inited) {
            SDKCloudPhoneManager.loginReport()
        } else {
            SDKCloudPhoneManager.needLoginReport = true
        }
        SDKCloudPhoneManager.initCloudSDK(activity, bean)
    }

    override fun onError(code: Int, msg: String) {
        Log.e("SDKCloudPhone", "SDKInitRequest onError code=$code,msg=$msg")
        callback?.initError(code, msg)
    }
}
