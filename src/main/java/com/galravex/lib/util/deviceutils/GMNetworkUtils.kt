/*
 * Classifies the current network connection with the older NetworkInfo API.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.net.ConnectivityManager

object GMNetworkUtils {
    /** "WIFI", "MOBILE", "OTHER", or "NONE" when offline. */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        // A missing ConnectivityManager and no active network both end in NONE.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "NONE"
            // Connected types other than Wi-Fi and mobile, such as Ethernet, become OTHER.
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            info.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> "OTHER"
        }
    }
}
