/*
 * All fields start null and are plain mutable statics that @JvmField exposes to Java without
 * getters. Nothing synchronizes them, so writers and readers must agree on threads and order.
 */
package sdk.cloud.core.data

import android.app.Activity
import com.galravex.cloudphone.bean.SDKLoginResultBean

/**
 * The cloud-phone SDK's session: the config asset, the channel login, the login result and the
 * game Activity. statisticsAppId and statisticsAppKey are settings of the host app, set before
 * the first init.
 */
object SDKGlobals {
    @JvmField var statisticsAppId: String? = null
    @JvmField var statisticsAppKey: String? = null
    @JvmField var gameId: String? = null
    @JvmField var appId: String? = null
    @JvmField var appKey: String? = null
    @JvmField var channelUid: String? = null
    @JvmField var channelJwt: String? = null
    @JvmField var channelId: String? = null
    /**
     * Holds a strong reference to the Activity until the field is reassigned.
     */
    @JvmField var gameActivity: Activity? = null
    @JvmField var pkgName: String? = null
    @JvmField var loginResultBean: SDKLoginResultBean? = null
}
