/*
 * Reads device facts on demand: the network type, queried with the application context on every
 * access, and a new map of brand, model, OS release and OAID per call, with an empty OAID while it
 * is unknown.
 */
package com.galravex.lib.constant

import android.os.Build
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.deviceutils.GMNetworkUtils

/**
 * Device facts attached to cached events and to the User-Agent.
 */
object DeviceInfoConstant {
    val NETWORK_TYPE: String
        get() = GMNetworkUtils.getNetworkType(SDKContextHolder.getApplicationContext())

    fun getDeviceInfo(): Map<String, Any> = mapOf(
        "brand" to Build.BRAND,
        "model" to Build.MODEL,
        "os_ver" to Build.VERSION.RELEASE,
        "oaid" to (OAIDConstants.OAID ?: "")
    )
}
