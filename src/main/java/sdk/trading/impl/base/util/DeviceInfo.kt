/*
 * getInfo builds one JSON string of device facts for the page, calling init first so
 * appVersionName is current. appVersionName can also be read on its own once init has run.
 */
package sdk.trading.impl.base.util

import android.app.Activity
import android.os.Build
import org.json.JSONObject

/**
 * The device and host-app facts that the trading page asks for.
 */
object DeviceInfo {
    /** The host app's versionName, known once init ran. */
    @JvmStatic
    var appVersionName: String? = null

    /** Reads the host app's versionName for the trading page's queries. */
    fun init(activity: Activity) {
        // The app's own package always exists, so getPackageInfo finds it; versionName itself may
        // still be null.
        appVersionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
    }

    fun getInfo(activity: Activity): String {
        init(activity)
        val metrics = activity.resources.displayMetrics
        // org.json's put drops a key whose value is null, so a null appVersionName leaves that key
        // out.
        return JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("screenWidth", metrics.widthPixels)
            .put("screenHeight", metrics.heightPixels)
            .put("appVersionName", appVersionName)
            .put("emulator", CommonUtils.isEmulator())
            .toString()
    }
}
