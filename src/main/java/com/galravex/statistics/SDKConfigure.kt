/*
 * Validates app credentials and stores one InitConfig per appId. Only the first accepted call runs
 * the one-time startup; later calls just add their config.
 */
package com.galravex.statistics

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.InitConfig
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.oaid.OaidHelper
import com.galravex.statistics.constant.StatisConstant

/**
 * Registers apps for statistics. The first registration starts StatisConstant and the OAID
 * fetch, whose callback lets the device_login and oaid_error reports go out, and gives
 * SDKConstant its default app id and channel.
 */
object SDKConfigure {

    interface AuthListener {
        fun onSuccess()
        fun onFail(code: Int, msg: String)
    }

    /** Set once the OAID callback has come back, with or without an OAID. */
    var mOaidCallBackDone = false

    /**
     * Guards the one-time startup block, so later registrations only store their InitConfig.
     */
    internal var started = false

    fun authAppId(appId: String?, appKey: String?, channel: String, listener: AuthListener) {
        // Null or blank credentials fail with -1 before anything is stored.
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
            listener.onFail(-1, "appId或appKey为空")
            return
        }
        GMSDKUtil.putInitConfig(appId, InitConfig(appId, appKey, channel))
        if (!started) {
            started = true
            SDKConstant.SDK_APP_ID = appId
            SDKConstant.SDK_CHANNEL = channel
            StatisConstant.init()
            // The callback is registered before getOaid runs, so a fast OAID answer cannot arrive
            // before there is a callback to receive it.
            OaidHelper.getInstance().setOaidGotCallback {
                mOaidCallBackDone = true
                StatisConstant.onDeviceStart()
                StatisConstant.oaidError()
            }
            OaidHelper.getInstance().getOaid()
        }
        // Success is reported even when startup was skipped because an earlier registration
        // already ran it.
        listener.onSuccess()
    }
}
