package com.galravex.lib

import android.webkit.WebSettings
import com.galravex.lib.bean.InitConfig
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object GMSDKUtil {

    private const val TAG = "GMSDKUtil"

    /**
     * 维护每个应用初始化的配置信息
     */
    var initConfigMap: MutableMap<String, InitConfig>? = null

    var inited = false

    @JvmStatic
    fun getInitConfig(appId: String?): InitConfig? {
        if (appId == null) return null
        return if (initConfigMap == null) null else initConfigMap!![appId]
    }

    @JvmStatic
    fun putInitConfig(appId: String, initConfig: InitConfig) {
        if (initConfigMap == null) initConfigMap = LinkedHashMap()
        initConfigMap!![appId] = initConfig
    }

    @JvmStatic
    fun removeInitConfig(appId: String?) {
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
        if (!SDKConstant.IS_BOX) {
            val context = SDKContextHolder.getApplicationContext()
            SDKConstant.USER_AGENT = URLEncoder.encode(
                WebSettings.getDefaultUserAgent(context)
                        + " sdk/" + GMSDKUtil.sDKVersionName
                        + " app/" + GMAppVersionUtils.getVersionName(context)
                        + " net/" + DeviceInfoConstant.NETWORK_TYPE
                , StandardCharsets.UTF_8.name()
            )
        }
        HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
    }
}
