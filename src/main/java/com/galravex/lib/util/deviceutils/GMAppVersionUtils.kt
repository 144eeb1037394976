/*
 * Reads the host app's version name from the package manager.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context

object GMAppVersionUtils {
    /** The host app's versionName, "" when it has none. */
    fun getVersionName(context: Context): String {
        // Any lookup failure, such as a missing package, yields "" instead of an exception.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
