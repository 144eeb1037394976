/*
 * Runs a cloud-phone session on top of CloudSdk and reports usage events to the statistics
 * service. init() checks the channel credentials, copies gameId, appId and appKey from a bundled
 * JSON asset into SDKGlobals, then posts an SDKInitRequest whose InitCallBack takes over;
 * initCloudSDK then initializes CloudSdk. checkStartCloudApp fetches a client token and secret
 * when the login bean has none, then startCloudApp streams the device with custom float, loading
 * and dialog UI. Session state is split between SDKGlobals (login bean, game activity, channel
 * values) and this object's flags and timestamps, which the report builders read. finishCloudSDK
 * tears the session down only while initSuccess is true.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.CloudSdkSuper
import com.sq.sdk.cloudgame.CloudType
import com.sq.sdk.cloudgame.DialogUIConfig
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.LoadingUIConfig
import com.sq.sdk.cloudgame.SdkConfig
import com.sq.sdk.cloudgame.StartConfig
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.cloudphone.view.CPSDKLoadingDialogHolder
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.cloudphone.view.CustomizeLoadingView
import com.galravex.cloudphone.view.PortraitFullPop
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.util.GMToastUtils
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.constant.StatisConstant
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import sdk.cloud.core.data.SDKGlobals
import sdk.cloud.core.request.ClientInfoRequest
import sdk.cloud.core.request.SDKInitRequest

/**
 * A singleton, so every caller shares these flags, timestamps and the current pop across
 * activities.
 */
object SDKCloudPhoneManager {
    /**
     * init() returns early while this is true, and finishCloudSDK tears down only while it is
     * true; finishCloudSDK resets it to false.
     */
    internal var initSuccess = false
    /**
     * init() stores this before reading the config file, so initError from a failed config read
     * and from initCloudSDK both reach the caller.
     */
    internal var cloudPhoneInitCallback: CloudPhoneInitCallback? = null
    /**
     * Epoch millis taken right after startCloudApp hands off to CloudSdk; cloudPhoneBackReport
     * subtracts it to report session length.
     */
    private var deviceStartTimes: Long = 0
    /**
     * Epoch millis taken when a reboot_progress message with status -1 arrives;
     * deviceRestartReport formats it as the restart click time.
     */
    private var deviceRestartTimes: Long = 0
    /**
     * SDK 初始化次数
     */
    internal var sdkInitCount = 0
    /**
     *  统计应用id
     */
    private val statisticsAppId by lazy { SDKGlobals.statisticsAppId }
    /**
     * 统计应用密钥
     */
    private val statisticsAppKey by lazy { SDKGlobals.statisticsAppKey }
    /**
     * 分发渠道
     */
    private var statisticsChannel = "996云机SDK-Android"
    internal var needLoginReport = false
    /**
     *  SDKConfigure是否初始化过
     */
    internal var SDKConfigure_inited = false
    /**
     * 当前的竖屏Pop
     */
    var currentPortraitFullPop : PortraitFullPop? = null

    /**
     * Fills a dialog config with a custom layout, title, cancel color and exit-button labels; the
     * return inside apply leaves the function with the configured instance.
     */
    private fun getDialogDefaultConfig(): DialogUIConfig {
        DialogUIConfig().apply {
            customizeDialogXmlId = R.layout.cp_dialog_default_sdk
            titleAlert = "温馨提示"
            cancelColor = "#E9C491"
            alertTextDefine = DialogUIConfig.AlertTextDefine().apply {
                btn_exit = arrayOf("确定", "OK")
            }
            return this
        }
    }

    /**
     * Uses the same apply-then-return pattern. The three RTT icon slots pair by index with the
     * three entries in menuNetRTTColors.
     */
    private fun getFloatUIConfig(): FloatUIConfig {
        FloatUIConfig().apply {
            floatIconResId = R.mipmap.cp_sdk_menu_ic
            // 网络延时的图标
            floatBtnNetRTTImgResId = intArrayOf(
                R.mipmap.cp_sdk_menu_ic,
                R.mipmap.cp_sdk_menu_ic,
                R.mipmap.cp_sdk_menu_ic
            )
            isAutoOpenFloatWindow = true
            enableBlurBackground = false
            floatMenuGravity = Gravity.CENTER
            floatIconLocation = intArrayOf(10, 60)
            floatMenuLayoutResId = R.layout.cp_menu_live
            menuNetRTTColors = arrayOf("#6BFF22", "#FFEC0E", "#FF2222")
            floatUIEventListener = FloatUIEventListener()
            // 自定义的View ID
            customizeViewIds = intArrayOf(R.id.restartLayout, R.id.backGameLayout)

            return this
        }
    }

    /**
     * Creates a new CustomizeLoadingView bound to the given context on each call, so each start
     * gets its own loading view.
     */
    private fun getLoadingUIConfig(context: Context): LoadingUIConfig {
        val customizeLoadingView = CustomizeLoadingView(context)
        return LoadingUIConfig().apply {
            startLoadingView = customizeLoadingView
        }
    }

    /**
     * 云手机控制面板弹框上报
     */
    internal fun cloudPhoneBackReport(determineStr:String){
        // Sends nothing when no login result is stored in SDKGlobals.
        SDKGlobals.loginResultBean?.let { bean ->
            val eventData = HashMap<String,Any>()
            eventData["user_id"] = getUnknownStr(bean.uid)
            eventData["user_name"] = getUnknownStr(bean.username)
            eventData["register_channel"] = "996CloudPhoneSDK-Android"
            eventData["cloud_appid"] = getUnknownStr(SDKGlobals.appId)
            eventData["button_control"] = "云机控制界面点击'控制台浮窗'"
            eventData["button_backgame"] = "控制台界面点击'返回游戏'"
            eventData["button_determine"] = determineStr
            // Stays empty if formatting throws, so getUnknownStr substitutes the fallback label.
            var formatExitBtnClickTimes = ""
            try {
                val exitBtnClickTimes = System.currentTimeMillis()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                formatExitBtnClickTimes = dateFormat.format(Date(exitBtnClickTimes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            eventData["exitbutton_click_time"] = getUnknownStr(formatExitBtnClickTimes)
            // Whole seconds since startCloudApp. For example, a start at 1_000 ms and a click at
            // 66_500 ms gives 65_500 / 1000 = 65. If deviceStartTimes is still 0, the value counts
            // from the epoch.
            eventData["time"] = "${(System.currentTimeMillis() - deviceStartTimes) / 1000}秒"
            eventData["client_type"] = "996CloudPhoneSDK-Android"
            eventDataReport("hook_click_client", eventData)
        }
    }

    /**
     * 重启按钮点击上报
     */
    private fun deviceRestartReport() {
        // Nullable and pre-set to empty, so a formatting failure still yields the fallback label
        // through getUnknownStr.
        var startTime: String? = ""
        SDKGlobals.loginResultBean?.let {
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["register_channel"] = "996CloudPhoneSDK-Android"
            eventData["cloud_appid"] = getUnknownStr(SDKGlobals.appId)
            eventData["restart_click"] = "点击重启按钮"
            eventData["restart_click_type"] = "云手机控制台"
            try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // Uses the time captured at the status -1 message; if none arrived, the value is 0
                // and formats as the epoch in local time.
                startTime = dateFormat.format(Date(deviceRestartTimes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            eventData["restart_click_time"] = getUnknownStr(startTime)
            eventData["restart_end"] = "1"
            var formatRestartEndTimes = ""
            try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val restartEndTimes = System.currentTimeMillis()
                formatRestartEndTimes = dateFormat.format(Date(restartEndTimes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            eventData["restart_end_time"] = getUnknownStr(formatRestartEndTimes)
            eventDataReport("restart", eventData)
        }
    }

    /**
     * Starts CloudSdk with the login result; InitCloudSdkListener receives the asynchronous
     * outcome. A synchronous throw from init is reported to the caller as error 401 with the
     * exception message.
     */
    internal fun initCloudSDK(activity: Activity, bean: SDKLoginResultBean) {
        // 云游初始化
        try {
            CloudSdk.getInstance().init(
                activity,
                SdkConfig.Builder(SdkConfig.CloudEnv.SQC)
                    .setSupportH265(true)
                    .setEnableLog(false)
                    .setPermissionCheck(false) // 权限检查
                    .setCloudType(CloudType.CLOUD_TYPE_APP)
                    .setBusinessChannelCode("") // 云渠道号
                    .setSdkInitListener(InitCloudSdkListener(bean, activity))
                    .create()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cloudPhoneInitCallback?.initError(401, e.localizedMessage ?: "cloudSDKInitError")
        }
    }

    /**
     * 初始化应用
     */
    fun initInApplication(context: Application) {
        // Independent of init() and of this object's state; it only forwards the Application to
        // CloudSdkSuper.onAppCreate.
        CloudSdkSuper.onAppCreate(
            context,
            false
        )
    }

    /**
     * Returns true only when gameId, appId and appKey are all non-empty. A missing asset or
     * malformed JSON is caught and returns false. The globals are assigned before the check, so
     * after a false result they may hold partial values.
     */
    private fun initConfig(context: Context): Boolean {
        return try {
            val buffer = context.assets.open("xqhy_cloudPhone_sdk.json").use { inputStream ->
                ByteArray(inputStream.available()).also { inputStream.read(it) }
            }
            val cfg = String(buffer, Charset.defaultCharset())
            val cfgJson = JSONObject(cfg)
            SDKGlobals.gameId = cfgJson.optString("gameId")
            SDKGlobals.appId = cfgJson.optString("appId")
            SDKGlobals.appKey = cfgJson.optString("appKey")
            TextUtils.isEmpty(SDKGlobals.gameId).not() && TextUtils.isEmpty(SDKGlobals.appId)
                .not() && TextUtils.isEmpty(SDKGlobals.appKey).not()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Packs the channel uid, JWT and device id into one JSON object and Base64-encodes it with
     * NO_WRAP, giving a single-line ASCII string for setGameConfig.
     */
    private fun initGameConfig(userPhoneId: String): String {
        val configBean = JSONObject().apply {
            put("uid", SDKGlobals.channelUid)
            put("token", SDKGlobals.channelJwt)
            put("userPhoneId", userPhoneId)
        }
        return Base64.encode(configBean.toString().toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    /**
     * Returns silently when GMSDKUtil is not initialized; init() calls this first, before any
     * credential is stored.
     */
    internal fun initSDKConfigure() {
        if (GMSDKUtil.inited.not()) {
            Log.d("SDKCloudPhone", "SDKCloudPhoneManager GMSDKUtil init is false")
            return
        }
        // The statistics id and key are lazy, so they are read from SDKGlobals on first use and
        // later changes to SDKGlobals are not seen. The outcome goes to SDKConfigureListener.
        SDKConfigure.authAppId(statisticsAppId, statisticsAppKey, statisticsChannel, SDKConfigureListener())
    }

    internal fun loginReport(){
        // Does nothing without a login result. Every field passes through getUnknownStr, so
        // missing values appear as the fallback label.
        SDKGlobals.loginResultBean?.let { loginResultBean->
            val eventData = HashMap<String,Any>()
            eventData["user_id"] = getUnknownStr(loginResultBean.uid)
            eventData["user_name"] = getUnknownStr(loginResultBean.username)
            eventData.put("login_type", getUnknownStr(SDKGlobals.channelId))// 渠道id
            eventData["cloud_appid"] = getUnknownStr(SDKGlobals.appId)// 应用id
            eventData.put("role_game_id", getUnknownStr(SDKGlobals.gameId))// 游戏id
            // Requires gameActivity, which init() sets; the assertion throws if it is null.
            val context: Context = SDKGlobals.gameActivity!!
            // Uses the installed app's label as the game name and falls back to the fixed label if
            // the lookup throws.
            val roleGameName = try {
                val packageManager: PackageManager = context.packageManager
                val applicationInfo: ApplicationInfo = packageManager
                    .getApplicationInfo(
                        context.packageName, 0
                    )
                packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                e.printStackTrace()
                "未知"
            }
            eventData.put("role_game_name", roleGameName)// 游戏名称
            eventData.put("client_type", "996CloudPhoneSDK-Android")// 客户端类型
            // Requires a non-null uid here, even though the user_id field above tolerates a
            // missing one.
            StatisConstant.setLogin(loginResultBean.uid!!, statisticsAppId, eventData)
        }
    }

    /**
     * Expects JSON with a top-level action and a nested message object that carries its own action
     * and status. Any parse error is logged and swallowed, so a bad message never reaches the
     * caller.
     */
    internal fun onHandleMessage(code : Int, message : String){
        try {
            Log.d("SDKCloudPhone", "ICloudSdkListener onMessage:code=${code},message=${message}")
            if (TextUtils.isEmpty(message)){
                return
            }
            val jsonObj = JSONObject(message)
            val action = jsonObj.optString("action") // 消息类型
            val body = jsonObj.optJSONObject("message") // 消息内容体
            val messageAction = body?.optString("action") // 消息action
            val messageStatus = body?.optInt("status") // 消息status
            // 重启进度消息
            if ("reboot_progress" == messageAction && messageStatus == 1
                || "reboot_progress" == messageAction && messageStatus == -1) {
                CloudPhoneFloatPopup.getInstance(SDKGlobals.gameActivity).refreshMenu()
                if (messageStatus == -1) {
                    deviceRestartTimes = System.currentTimeMillis()
                } else if (messageStatus == 1) {
                    deviceRestartReport()
                }
            } else if (action == "onTerminal") {
                CloudPhoneFloatPopup.getInstance(SDKGlobals.gameActivity).refreshMenu()
            }
        }catch (exception : Exception){
            Log.d("SDKCloudPhone", "onHandleMessage exception")
            exception.printStackTrace()
        }
    }

    /**
     * Parsing happens before the try, so malformed jsonStr throws to the caller. Only the key copy
     * is guarded. Every event is attributed to statisticsAppId as the account.
     */
    fun eventDataReport(eventName: String, jsonStr: String) {
        val accountId = statisticsAppId
        val properties = JSONObject(jsonStr)
        val propertyMap: MutableMap<String, Any> = HashMap()
        try {
            val keys = properties.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                propertyMap[key] = properties[key] ?: ""
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
        StatisConstant.setOnEvent(eventName, accountId, propertyMap)
    }

    /**
     * Sends the map as-is under the same statisticsAppId account as the JSON overload.
     */
    fun eventDataReport(event_name: String, map: Map<String,Any>) {
        val accountId = statisticsAppId
        StatisConstant.setOnEvent(event_name, accountId, map)
    }

    /**
     * Returns the fallback label for null or empty input and the input itself otherwise; for
     * example, null gives the fallback and "42" gives "42".
     */
    fun getUnknownStr(str : String?): String {
        return if (TextUtils.isEmpty(str)) {
            "未知"
        }else {
            str!!
        }
    }

    /**
     * 重启设备
     */
    internal fun restartDevice(deviceId: String){
        val restartBundle = Bundle()
        // Requires a stored login result with clientDTO; the assertions throw if either is
        // missing. notifyScreenshot, by contrast, checks first.
        restartBundle.putString("accessToken", SDKGlobals.loginResultBean!!.clientDTO!!.clientToken)
        restartBundle.putString("secretKey", SDKGlobals.loginResultBean!!.clientDTO!!.clientSecretKey)
        restartBundle.putString("userId", SDKGlobals.loginResultBean!!.fireFoxCloudUid)
        restartBundle.putString("userPhoneId", deviceId)
        CloudSdk.getInstance().reboot(restartBundle)
    }

    fun checkStartCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String
    ) {
        // Without a login result, nothing starts and only a log line is written.
        val bean = SDKGlobals.loginResultBean ?: run {
            Log.d("SDKCloudPhone", "loginResultBean is null")
            return
        }

        val clientDTO = bean.clientDTO
        // On the first start the token is fetched and saved on the shared bean, so later calls
        // skip the request and start directly.
        if (clientDTO == null) { // 未获取到token
            val loadingDialog = CPSDKLoadingDialogHolder(SDKGlobals.gameActivity).apply {
                show()
            }
            try {
                val clientInfoRequest = ClientInfoRequest()
                clientInfoRequest.setCallBack(object : ISQHttpCallBack {
                    override fun onSuccess(code: Int, msg: String, t: JSONObject?) {
                        Log.i("cloudPhone sendGetRequest", "code = $code, msg = $msg, t = $t")
                        loadingDialog.dismiss()
                        // 处理结果
                        if (code.getNetCode()) {
                            val responseJson = JSONObject(t.toString())
                            bean.clientDTO = responseJson.optJSONObject("client").toDataBean()
                            bean.fireFoxCloudUid = responseJson.optString("firefoxCloudUid")
                            startCloudApp(
                                userId, userPhoneId, bindStatus, instanceId, deviceName, deviceId, regionId, domainName
                            )
                        }
                    }

                    // A request error only closes the dialog; the caller is not notified.
                    override fun onError(code: Int, msg: String) {
                        loadingDialog.dismiss()
                    }
                })
                clientInfoRequest.sendGetRequest(LinkedHashMap())
            } catch (e: Exception) {
                e.printStackTrace()
                // Closes the dialog if building or sending the request throws, so it never stays
                // on screen.
                loadingDialog.dismiss()
            }
        } else {
            // 直接进入
            startCloudApp(
                userId, userPhoneId, bindStatus, instanceId, deviceName, deviceId, regionId, domainName
            )
        }
    }

    internal fun startCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String
    ) {
        // Needs gameActivity, clientToken and clientSecretKey; any throw, including a failed null
        // assertion, is logged and leaves deviceStartTimes unchanged.
        try {
            val deviceNameArray = ArrayList<String>()
            deviceNameArray.add(deviceName)
            // 进入推流画面
            CloudSdk.getInstance().start(
                SDKGlobals.gameActivity,
                StartConfig.Builder(SDKGlobals.loginResultBean!!.clientDTO!!.clientToken, SDKGlobals.loginResultBean!!.clientDTO!!.clientSecretKey)
                    .setPkgName(SDKGlobals.pkgName)
                    .setUserId(userId)
                    .setUserPhoneId(userPhoneId)
                    .setBindStatus(bindStatus)
                    .setInstanceId(instanceId)
                    .setDeviceId(deviceId)
                    .setDeviceNameList(deviceNameArray)
                    .setRegionId(regionId)
                    .setDomainName(domainName).customizeFloatUiConfig(getFloatUIConfig()) // 悬浮窗配置
                    .setLoadingUIConfig(getLoadingUIConfig(SDKGlobals.gameActivity!!)) // 加载动画配置
                    .setDialogUIConfig(getDialogDefaultConfig()) // 弹窗UI配置
                    .setOrientation(0).setGameConfig(initGameConfig(userPhoneId)) // 屏幕方向与游戏配置
                    .setListener(StartCloudAppListener(userPhoneId)) // 游戏拉起监听
                    .create()
            )
            // Set only after start returns without throwing, so the back report measures time from
            // the hand-off.
            deviceStartTimes = System.currentTimeMillis()
        }catch (exception : Exception){
            Log.d("SDKCloudPhone", "startCloudApp exception")
            exception.printStackTrace()
        }
    }

    /**
     * Maps 0 to portrait and any other value (for example 1) to sensor landscape.
     */
    internal fun setScreenOrientation(screenOrientation: Int, activity: Activity) {
        if (screenOrientation == 0) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Clears initSuccess first, so a second call is a no-op. It then dismisses the portrait pop,
     * releases the float console and finally calls CloudSdk.fini.
     */
    fun finishCloudSDK(activity : Activity){
        if (SDKCloudPhoneManager.initSuccess) {
            SDKCloudPhoneManager.initSuccess = false
            // 释放竖屏Pop对象
            SDKCloudPhoneManager.currentPortraitFullPop?.dismissPopWindow()
            SDKCloudPhoneManager.currentPortraitFullPop = null
            // 释放悬浮控制台
            CloudPhoneFloatPopup.getInstance(activity).release()
            // 释放云机资源
            CloudSdk.getInstance().fini()
            Log.d("SDKCloudPhone", "finishCloudSDK")
        }
    }

    fun sendPostRequest(
        baseUrl : String, requestUrl : String, jsonStr : String
    ) {
        // Logs and ignores the call when any argument is null or empty.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(jsonStr)) {
            Log.d("SDKCloudPhone", "参数为空")
            return
        }
        // Parsed outside the try, so malformed JSON throws to the caller; only the key copy is
        // guarded.
        val json = JSONObject(jsonStr)
        val parameters = HashMap<String,Any>()
        try {
            val iterator: Iterator<String> = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                var value = json.get(key)
                if (value == null) {
                    value = ""
                }
                parameters[key] = value
            }
        }catch (exception : Exception){
            exception.printStackTrace()
        }
        val h5Request = SdkH5Request(baseUrl, requestUrl)
        h5Request.setCallBack(object : ISQHttpCallBack{
            override fun onSuccess(code: Int, msg: String, t: JSONObject?) {
                Log.d("SDKCloudPhone", "code = $code, msg = $msg, t = $t")
            }

            override fun onError(code: Int, msg: String) {
                Log.d("SDKCloudPhone", "code = $code, msg = $msg")
            }
        })
        // The response is only logged; the caller gets no result.
        h5Request.sendPostRequest(parameters)
    }

    fun init(gameActivity: Activity, channelUid : String, channelJwt : String, channelId : String,
             channelType : Int, initCallback : CloudPhoneInitCallback?){
        // A second init while a session is active is ignored, and the new callback is not stored.
        if (initSuccess){
            Log.d("SDKCloudPhone", "SDKCloudPhoneManager initSuccess true")
            return
        }
        // These empty checks show a toast and return before the callback is stored, so
        // initCallback hears nothing.
        if (TextUtils.isEmpty(channelUid)
                || TextUtils.isEmpty(channelJwt)
                || TextUtils.isEmpty(channelId)){
            GMToastUtils.showLength("云机SDK初始化参数不允许为空")
            return
        }
        // 初始化统计
        initSDKConfigure()
        // 回调
        cloudPhoneInitCallback = initCallback
        // 初始化json读取
        if (initConfig(gameActivity).not()){
            Log.e("SDKCloudPhone", "SDKCloudPhoneManager 请检查配置文件是否存在，参数是否配置！")
            cloudPhoneInitCallback?.initError(400, "请检查配置文件是否存在，参数是否配置！")
            return
        }
        SDKGlobals.channelJwt = channelJwt
        SDKGlobals.channelUid = channelUid
        SDKGlobals.channelId = channelId
        SDKGlobals.gameActivity = gameActivity
        val params = LinkedHashMap<String, Any>()
        params["channelJwt"] = channelJwt
        // The assertion holds here because initConfig returned true only with a non-empty gameId.
        params["gameId"] = SDKGlobals.gameId!!
        params["channelId"] = channelId
        params["channelType"] = channelType
        // 请求初始化
        val initRequest = SDKInitRequest()
        // InitCallBack receives the activity and callback and continues the flow once the server
        // answers.
        initRequest.setCallBack(InitCallBack( gameActivity ,initCallback))
        initRequest.sendPostRequest(params)
    }

    /**
     * 通知截屏
     */
    fun notifyScreenshot(phoneId: String, url: String) {
        // Unlike restartDevice, this returns quietly when the login result or its clientDTO is
        // missing.
        if (SDKGlobals.loginResultBean == null || SDKGlobals.loginResultBean!!.clientDTO == null) {
            Log.d("SDKCloudPhone", "notifyScreenshot data null")
            return
        }
        val screenshotData = Bundle()
        screenshotData.putString("accessToken", SDKGlobals.loginResultBean!!.clientDTO!!.clientToken)
        screenshotData.putString("secretKey", SDKGlobals.loginResultBean!!.clientDTO!!.clientSecretKey)
        screenshotData.putString("userId", SDKGlobals.loginResultBean!!.fireFoxCloudUid)
        screenshotData.putString("userPhoneId", phoneId)
        // 截图方式，0 为截图到指定回调地址
        screenshotData.putInt("screenshotChannel", 0)
        screenshotData.putString("screenshot_callback_url", url)
        // 使用put方式上传
        screenshotData.putString("method", "put")
        // put方式对应的header
        val headerJson = JSONObject().apply {
            put("content-type", "image/jpeg")
        }
        // The header JSON is Base64-encoded without line breaks, the same encoding that
        // initGameConfig uses.
        val base64Str = Base64.encode(headerJson.toString().toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8);
        screenshotData.putString("headers", base64Str);
        // 是否压缩
        screenshotData.putBoolean("compress", true)
        // The two callback values are only logged, and the lambda returns false.
        CloudSdk.getInstance().notifyScreenshot(screenshotData) { p0, p1 ->
            Log.d("SDKCloudPhone", "p0=$p0,p1=$p1")
            false
        }
    }

    /**
     * 显示竖屏浮窗
     */
    fun showPortraitFullPop(url : String){
        // Does nothing without a game activity; otherwise it keeps the new pop so finishCloudSDK
        // can dismiss it.
        SDKGlobals.gameActivity?.let {
            currentPortraitFullPop = PortraitFullPop(it)
            currentPortraitFullPop?.showPopWindow(it, url)
        }
    }
}
