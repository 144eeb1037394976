/*
 * Receives the result of statistics registration; on success it marks registration done and sends
 * the login report InitCallBack deferred, clearing the flag first so the report goes out once.
 */
package com.galravex.cloudphone

import android.util.Log
import com.galravex.statistics.SDKConfigure

/**
 * Statistics registration of the cloud-phone SDK; sends the login report that waited for it.
 */
class SDKConfigureListener : SDKConfigure.AuthListener {
    override fun onSuccess() {
        SDKCloudPhoneManager.SDKConfigure_inited = true
        if (SDKCloudPhoneManager.needLoginReport) {
            SDKCloudPhoneManager.needLoginReport = false
            SDKCloudPhoneManager.loginReport()
        }
    }

    override fun onFail(code: Int, msg: String) {
        // A failure only logs; SDKConfigure_inited stays false, so a deferred report keeps
        // waiting.
        Log.e("SDKCloudPhone", "SDKConfigure authAppId fail code=$code,msg=$msg")
    }
}
