/*
 * Runs its check synchronously in the constructor. The page gets true only when
 * CommonUtils.isEmulator is false, none of the four su or Superuser paths exists, and no debugger
 * is attached.
 */
package fenmenex

import android.os.Debug
import sdk.trading.impl.base.util.CommonUtils
import java.io.File

/**
 * Checks whether the game runs in a security zone: a real device, not rooted, with no debugger
 * attached; the answer goes to the page through sendSecurityZoneResult.
 */
class SecurityZoneCheckTask(window: H5PopWindow) {
    init {
        val rooted = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
            .any { File(it).exists() }
        window.sendSecurityZoneResult(!CommonUtils.isEmulator() && !rooted && !Debug.isDebuggerConnected())
    }
}
