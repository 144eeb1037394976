/*
 * Process-wide entry point of the library. init stores the application context, registers a
 * lifecycle listener once, and builds the default User-Agent header. The listener counts started
 * activities to report foreground and background changes. The object also keeps a registry of init
 * configs keyed by appId, along with fixed SDK version values. init has to run before
 * setUserAgent, because setUserAgent reads the application context that init stores.
 */
package com.galravex.lib

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.webkit.WebSettings
import com.galravex.lib.bean.InitConfig
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.statistics.constant.StatisConstant
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object GMSDKUtil {

    private const val TAG = "GMSDKUtil"

    /**
     * 维护每个应用初始化的配置信息
     */
    var initConfigMap: MutableMap<String, InitConfig>? = null

    /**
     * Guards only the listener registration, so repeated init calls never add a second callback
     * that would double the count. The context and the User-Agent are still refreshed on every
     * call.
     */
    var inited = false

    /**
     * Number of activities started but not yet stopped. It is touched only from lifecycle
     * callbacks on the main thread.
     */
    private var startedActivities = 0

    /**
     * The host app's start of the lib: keeps the context, follows the activities (foreground and
     * background durations, the current Activity) and sets the default User-Agent.
     */
    @JvmStatic
    fun init(application: Application) {
        SDKContextHolder.init(application)
        if (!inited) {
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {
                    // Example: A starts (0→1, foreground reported), B starts (1→2), A stops (2→1),
                    // B stops (1→0, background reported).
                    if (startedActivities++ == 0) StatisConstant.onReception()
                }
                override fun onActivityResumed(activity: Activity) {
                    SDKContextHolder.init(activity)
                }
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {
                    if (--startedActivities == 0) StatisConstant.onBackstage()
                }
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
        setUserAgent()
        inited = true
    }

    @JvmStatic
    fun getInitConfig(appId: String?): InitConfig? {
        if (appId == null) return null
        // A null appId, or a registry that was never created, gives null.
        return if (initConfigMap == null) null else initConfigMap!![appId]
    }

    @JvmStatic
    fun putInitConfig(appId: String, initConfig: InitConfig) {
        // The map is created on first put. Putting the same appId again replaces its config.
        if (initConfigMap == null) initConfigMap = LinkedHashMap()
        initConfigMap!![appId] = initConfig
    }

    @JvmStatic
    fun removeInitConfig(appId: String?) {
        // A null appId or a missing registry makes removal a no-op.
        if (appId == null) return
        if (null != initConfigMap) {
            initConfigMap!!.remove(appId)
        }
    }

    val sDKVersionCode: Int
        get() = 20240929

    val sDKVersionName: String
        get() = "1.3.4.1"

    var USE_SECURITY_MODULE = true

    /**
     * 设置默认User-Agent
     * @throws UnsupportedEncodingException
     */
    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent() {
        // When IS_BOX is true, the User-Agent already stored is left as it is, but it is still
        // sent as the header below.
        if (!SDKConstant.IS_BOX) {
            val context = SDKContextHolder.getApplicationContext()
            // URL-encodes the whole string, so spaces become "+" and "/" becomes "%2F". UTF-8 is
            // always available, so the declared exception is not thrown in practice.
            SDKConstant.USER_AGENT = URLEncoder.encode(
                WebSettings.getDefaultUserAgent(context)
                        + " sdk/" + GMSDKUtil.sDKVersionName
                        + " app/" + GMAppVersionUtils.getVersionName(context)
                        + " net/" + DeviceInfoConstant.NETWORK_TYPE
                , StandardCharsets.UTF_8.name()
            )
        }
        // Registers the header on the shared HTTP helper, so later requests carry it. Calling this
        // again replaces the value if the helper keeps headers by name.
        HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
    }
}
