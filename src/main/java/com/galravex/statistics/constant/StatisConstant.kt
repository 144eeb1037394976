/*
 * Collects game and app analytics events in one process-wide object and posts each event as a JSON
 * map through StatisticsEventRequest. Public calls such as setLogin, enterGame or setPayFinish
 * check the app id and the stored user id. They merge the caller's properties with fields from a
 * role or pay bean and pass the result to sendEventData. Shared state sits in the object's fields:
 * a per-app user id map, the current role bean, the box id, and two counters driven by timers
 * through mHandler on the main looper. init must run first, because most reports return early
 * until mInited is set. Events that fail to send, other than duration events, are written to
 * StatisticsSql and sent again by the next init.
 */
package com.galravex.statistics.constant

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.urlhttp.json.JsonConverter
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.lib.util.timer.TimerManager
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.bean.ExpandInfoBean
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.request.StatisticsEventRequest
import com.galravex.statistics.request.StsTokenRequest
import java.util.concurrent.atomic.AtomicInteger

object StatisConstant {

    /**
     * True between enterGame and exitGame; onStartTimer uses it to pick the play timer over the
     * box timer.
     */
    private var mIsEnterGame = false

    /**
     * Set by init and never reset here. Until it is set, most calls return without sending, though
     * setRegister, setLogin and enterGame still record their ids and bean.
     */
    private var mInited = false

    /**
     * Set by setBoxID and added to every payload as boxid when non-empty. exitGame resets it to an
     * empty string, and while it is set, exitGame keeps the user id map.
     */
    private var mBoxId: String? = null

    /**
     * User ids keyed by app id, where a blank app id maps to SDKConstant.SDK_APP_ID. putUserId
     * creates it on first use, and exitGame drops it when no box id is set.
     */
    private var mUserIdMap: MutableMap<String, String>? = null

    private const val TAG = "StatisticsConstant"

    /**
     * Role of the current game session, stored by enterGame and cleared by exitGame. Pay, task and
     * expand-info calls update its level and attribute, so later game_duration reports carry the
     * new values.
     */
    private var mStatisBean: RoleStatisBean? = null

    /**
     * One-shot guards: only the increment that returns 1 sends oaid_error or device_login, so each
     * is sent at most once per process however often its method runs.
     */
    private val mOaidErrorAtomic = AtomicInteger()
    private val mDeviceLoginAtomic = AtomicInteger()

    /**
     * Drives the play counter through mHandler; its last constructor argument, 0, matches the arg1
     * value the handler treats as the play counter.
     */
    private val mPlayTimer: TimerManager by lazy {
        TimerManager(1000, 1000, mHandler, 0)
    }

    /**
     * Timestamp in seconds taken on return to the foreground, compared with lastTime to detect a
     * long stay in the background.
     */
    private var currentTime: Long = 0

    /**
     * Used only in box mode; its last argument, 1, matches the non-zero arg1 branch that feeds
     * mBoxTimes.
     */
    private val mBoxTimer: TimerManager by lazy {
        TimerManager(1000, 1000, mHandler, 1)
    }

    /**
     * Timestamp in seconds taken in onBackstage; it stays 0 until the app first goes to the
     * background.
     */
    private var lastTime: Long = 0

    /**
     * Counts for the current game_duration and app_duration reports; each is reset to 0 when its
     * report is built.
     */
    private var mTimes = 0

    private var mBoxTimes = 0

    /**
     * Runs on the main looper, so counter updates and duration reports happen on the main thread.
     * what 0 adds one to a counter and what 1 reports it; arg1 0 selects the play counter and any
     * other value selects the box counter.
     */
    internal val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val action = msg.arg1
            when (msg.what) {
                0 -> {
                    if (action == 0) {
                        ++mTimes
                    } else {
                        ++mBoxTimes
                    }
                }
                // The counter is read and zeroed before sending, so the next period starts from 0.
                // For example, 42 increments produce duration 42 and leave mTimes at 0.
                1 -> {
                    if (action == 0) {
                        val properities = mutableMapOf<String, Any>()
                        properities["duration"] = mTimes
                        mTimes = 0
                        // Role fields are added only when a role bean is stored and the field is
                        // non-empty; without a bean, the report carries just the duration.
                        if (mStatisBean != null) {
                            val server_id = mStatisBean!!.server_id
                            if (!server_id.isNullOrEmpty()) {
                                properities["servid"] = server_id
                            }
                            val server_name = mStatisBean!!.server_name
                            if (!server_name.isNullOrEmpty()) {
                                properities["server_name"] = server_name
                            }
                            val role_level = mStatisBean!!.role_level
                            if (!role_level.isNullOrEmpty()) {
                                properities["role_level"] = role_level
                            }
                            val role_name = mStatisBean!!.role_name
                            if (!role_name.isNullOrEmpty()) {
                                properities["role_name"] = role_name
                            }
                            val role_id = mStatisBean!!.role_id
                            if (!role_id.isNullOrEmpty()) {
                                properities["role_id"] = role_id
                            }
                            val job_id = mStatisBean!!.job_id
                            if (!job_id.isNullOrEmpty()) {
                                properities["job_id"] = job_id
                            }
                            val job_name = mStatisBean!!.job_name
                            if (!job_name.isNullOrEmpty()) {
                                properities["job_name"] = job_name
                            }
                            val role_att = mStatisBean!!.role_att
                            if (!role_att.isNullOrEmpty()) {
                                properities["role_att"] = role_att
                            }
                        }
                        // A null app id means the payload uses the default app's user id and has
                        // no appid key.
                        sendEventData("game_duration", "track", null, properities)
                    } else {
                        // The box report carries only the duration, with no role fields.
                        val properities = mutableMapOf<String, Any>()
                        properities["duration"] = mBoxTimes
                        mBoxTimes = 0
                        sendEventData("app_duration", "track", null, properities)
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * A null or blank app id counts as legal and means the default app; a non-blank id is legal
     * only if GMSDKUtil has an init config for it.
     */
    private fun isLegalAppId(app_id: String?): Boolean {
        if (!app_id.isNullOrBlank() && GMSDKUtil.getInitConfig(app_id) == null) {
            return false
        }
        return true
    }

    fun init() {
        // Every reporting path checks mInited, so it has to be set before the cache replay and
        // the device and OAID reports.
        mInited = true
        sendEventsData()
        // onDeviceStart and oaidError also wait for SDKConfigure.mOaidCallBackDone. If that flag
        // is still false, they send nothing here and rely on a later call.
        onDeviceStart()
        oaidError()
    }

    /**
     * 设置Box ID
     */
    fun setBoxID(box_id: String) {
        this.mBoxId = box_id
    }

    /**
     * Stops both timers and records the time of leaving in seconds, which onReception reads back.
     */
    fun onBackstage() {
        if (mInited) {
            onStopTimer()

            //记录退出时间
            lastTime = System.currentTimeMillis() / 1000
        }
    }

    /**
     * Restarts the matching timer and sends device_login again when the gap since onBackstage
     * exceeds 30 seconds and IS_BOX is false. For example, leaving at 1000 s and returning at 1031
     * s gives 31 > 30 and a new report; returning at 1030 s does not.
     */
    fun onReception() {
        if (mInited) {
            onStartTimer()

            currentTime = System.currentTimeMillis() / 1000
            // 后台超过30s时重新上报设备启动
            if (currentTime - lastTime > 30 && !SDKConstant.IS_BOX) {
                onDeviceStartReception()
            }
        }
    }

    /**
     * 设备首次启动时触发
     */
    fun onDeviceStart() {
        // Both init and the OAID completion flag must be true. Earlier calls return before
        // touching the counter, so they do not use up the single report.
        if (mInited && SDKConfigure.mOaidCallBackDone) {
            if (mDeviceLoginAtomic.incrementAndGet() == 1) {
                onDeviceStartReception()
            }
        }
    }

    /**
     * 设备首次启动和回到前台时触发
     */
    fun onDeviceStartReception() {
        // onReception calls this directly, so unlike onDeviceStart it has no once-only guard.
        // is_vm is 1 on an emulator and 0 otherwise; ad_platform and ad_channel are added only
        // when non-empty.
        if (mInited) {
            val properities = mutableMapOf<String, Any>()
            val isVm = if (EmulatorUtils.isEmulator()) {
                1
            } else {
                0
            }
            properities["is_vm"] = isVm
            if (HttpConstant.SDK_TRIPARTITE.isNotEmpty()) {
                properities["ad_platform"] = HttpConstant.SDK_TRIPARTITE
            }
            if (HttpConstant.SDK_AD_CHANNEL.isNotEmpty()) {
                properities["ad_channel"] = HttpConstant.SDK_AD_CHANNEL
            }
            sendEventData("device_login", "track", null, properities)
        }
    }

    /**
     * Sends a pv event with the caller's map as its properties, tagged with the given app id.
     */
    fun setAccessPage(map: Map<String, Any>, app_id: String? = null,
    ) {
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setAccessPage,app_id不合法")
            return
        }
        if (mInited) {
            sendEventData("pv", "track", app_id, map)
        }
    }

    /**
     * 注册成功的调用
     * @param properities Map<String, Any>?
     */
    fun setRegister(
        user_id: String,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setRegister,app_id不合法")
            return
        }
        // The user id is stored before the mInited check, so events sent after a later init can
        // still find it.
        putUserId(app_id, user_id)
        if (!mInited) {
            return
        }
        // When IS_INIT_LOGIN is set, the event is sent only if the caller passes non-empty
        // properties; otherwise it is always sent. In box mode, the box timer starts here.
        if (!SDKConstant.IS_INIT_LOGIN || !properities.isNullOrEmpty()) {
            if (SDKConstant.IS_BOX) {
                mBoxTimer.startTimer()
            }
            sendEventData("user_register", "track", app_id, properities)
        }
    }

    /**
     * 创建角色的调用
     * @param properities Map<String, Any>?
     */
    fun setCreateRole(
        bean: RoleStatisBean,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        // Needs a user id stored for this app id by setRegister or setLogin. This check runs
        // before the app id check, so a missing user id is logged even when the app id is also
        // illegal.
        val user_id = getUserId(app_id)
        if (user_id.isNullOrEmpty()) {
            Log.e("SDKConfigure", "setCreateRole,user_id为空")
            return
        }
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setCreateRole,app_id不合法")
            return
        }
        if (!mInited) {
            return
        }

        // Caller properties go in first, so bean fields with the same keys, such as role_id,
        // overwrite them.
        val eventProperties = mutableMapOf<String, Any>()
        if (properities != null) {
            eventProperties.putAll(properities)
        }
        bean.server_id?.let { eventProperties["servid"] = it }
        bean.server_name?.let { eventProperties["server_name"] = it }
        bean.role_id?.let { eventProperties["role_id"] = it }
        bean.role_name?.let { eventProperties["role_name"] = it }
        bean.role_level?.let { eventProperties["role_level"] = it }
        bean.job_id?.let { eventProperties["job_id"] = it }
        bean.job_name?.let { eventProperties["job_name"] = it }
        if (HttpConstant.SDK_TRIPARTITE.isNotEmpty()) {
            eventProperties["ad_platform"] = HttpConstant.SDK_TRIPARTITE
        }
        if (HttpConstant.SDK_AD_CHANNEL.isNotEmpty()) {
            eventProperties["ad_channel"] = HttpConstant.SDK_AD_CHANNEL
        }
        sendEventData("create_role", "track", app_id, eventProperties)
    }

    fun setLogin(
        user_id: String,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setLogin,app_id不合法")
            return
        }
        // As in setRegister, the id is stored even when init has not run, and a later call for the
        // same app replaces it.
        putUserId(app_id, user_id)
        if (!mInited) {
            return
        }
        // Same gate as setRegister, but the event name is user_login.
        if (!SDKConstant.IS_INIT_LOGIN || !properities.isNullOrEmpty()) {
            if (SDKConstant.IS_BOX) {
                mBoxTimer.startTimer()
            }
            sendEventData("user_login", "track", app_id, properities)
        }
    }

    /**
     * Forwards a custom event name unchanged. No user id is required; when none is stored, the
     * payload has no user key.
     */
    fun setOnEvent(
        event_name: String,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setOnEvent,app_id不合法")
            return
        }
        if (!mInited) {
            return
        }
        sendEventData(event_name, "track", app_id, properities)
    }

    fun setPrePay(
        bean: PayStatisBean,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        val user_id = getUserId(app_id)
        if (user_id.isNullOrEmpty()) {
            Log.e("SDKConfigure", "setPrePay,user_id为空")
            return
        }
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setPrePay,app_id不合法")
            return
        }
        if (!mInited) {
            return
        }
        // With IS_INIT_PAY set, only calls that pass non-empty properties are reported.
        if (!SDKConstant.IS_INIT_PAY || !properities.isNullOrEmpty()) {
            // The role level is copied into the session bean only when one exists, so the next
            // game_duration report carries it.
            if (!bean.role_level.isNullOrBlank()) {
                mStatisBean?.role_level = bean.role_level!!
            }
            val eventProperties = mutableMapOf<String, Any>()
            if (properities != null) {
                eventProperties.putAll(properities)
            }
            bean.server_id?.let { eventProperties["servid"] = it }
            bean.server_name?.let { eventProperties["server_name"] = it }
            bean.role_id?.let { eventProperties["role_id"] = it }
            bean.role_name?.let { eventProperties["role_name"] = it }
            bean.role_level?.let { eventProperties["role_level"] = it }
            bean.order_id?.let { eventProperties["order_id"] = it }
            bean.amount?.let { eventProperties["amount"] = it.toInt() }
            bean.channel?.let { eventProperties["channel"] = it }
            bean.prodid?.let { eventProperties["prodid"] = it }
            bean.job_id?.let { eventProperties["job_id"] = it }
            bean.job_name?.let { eventProperties["job_name"] = it }
            bean.prod_name?.let { eventProperties["prod_name"] = it }
            sendEventData("prepay", "track", app_id, eventProperties)
        }
    }

    /**
     * Same checks, gate and property mapping as setPrePay; only the event name, charge, differs.
     */
    fun setPayFinish(
        bean: PayStatisBean,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        val user_id = getUserId(app_id)
        if (user_id.isNullOrEmpty()) {
            Log.e("SDKConfigure", "setPayFinish,user_id为空")
            return
        }
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setPayFinish,app_id不合法")
            return
        }
        if (!mInited) {
            return
        }
        if (!SDKConstant.IS_INIT_PAY || !properities.isNullOrEmpty()) {
            if (!bean.role_level.isNullOrBlank()) {
                mStatisBean?.role_level = bean.role_level!!
            }
            val eventProperties = mutableMapOf<String, Any>()
            if (properities != null) {
                eventProperties.putAll(properities)
            }
            bean.server_id?.let { eventProperties["servid"] = it }
            bean.server_name?.let { eventProperties["server_name"] = it }
            bean.role_id?.let { eventProperties["role_id"] = it }
            bean.role_name?.let { eventProperties["role_name"] = it }
            bean.role_level?.let { eventProperties["role_level"] = it }
            bean.order_id?.let { eventProperties["order_id"] = it }
            bean.amount?.let { eventProperties["amount"] = it.toInt() }
            bean.channel?.let { eventProperties["channel"] = it }
            bean.prodid?.let { eventProperties["prodid"] = it }
            bean.job_id?.let { eventProperties["job_id"] = it }
            bean.job_name?.let { eventProperties["job_name"] = it }
            bean.prod_name?.let { eventProperties["prod_name"] = it }
            sendEventData("charge", "track", app_id, eventProperties)
        }
    }

    /**
     * Unlike the pay calls, it has no IS_INIT_PAY gate, and it adds task_id and task_name instead
     * of order fields.
     */
    fun setRoleTask(
        bean: RoleStatisBean,
        app_id: String? = null,
        properities: Map<String, Any>? = null
    ) {
        val user_id = getUserId(app_id)
        if (user_id.isNullOrEmpty()) {
            Log.e("SDKConfigure", "setRoleTask,user_id为空")
            return
        }
        if (!isLegalAppId(app_id)) {
            Log.e("SDKConfigure", "setRoleTask,app_id不合法")
            return
        }
        if (!mInited) {
            return
        }
        if (!bean.role_level.isNullOrBlank()) {
            mStatisBean?.role_level = bean.role_level!!
        }
        val eventProperties = mutableMapOf<String, Any>()
        if (properities != null) {
            eventProperties.putAll(properities)
        }
        bean.server_id?.let { eventProperties["servid"] = it }
        bean.server_name?.let { eventProperties["server_name"] = it }
        bean.role_id?.let { eventProperties["role_id"] = it }
        bean.role_name?.let { eventProperties["role_name"] = it }
        bean.role_level?.let { eventProperties["role_level"] = it }
        bean.task_id?.let { eventProperties["task_id"] = it }
        bean.task_name?.let { eventProperties["task_name"] = it }
        sendEventData("role_task", "track", app_id, eventProperties)
    }

    /**
     * Only updates the stored role bean and sends nothing. Without a bean from enterGame, the call
     * has no effect, and empty values leave the existing fields unchanged.
     */
    fun setExpandInfo(
        bean: ExpandInfoBean
    ) {
        if (!mInited) {
            return
        }
        if (mStatisBean != null) {
            if (!bean.roleLevel.isNullOrEmpty()) {
                mStatisBean?.role_level = bean.roleLevel
            }
            if (!bean.roleAtt.isNullOrEmpty()) {
                mStatisBean?.role_att = bean.roleAtt
            }
        }
    }

    /**
     * 进入游戏
     */
    fun enterGame(bean: RoleStatisBean, event_map: Map<String, Any>? = null,
    ) {
        // Uses the default app's user id because there is no app id parameter. The bean is stored
        // before the mInited check, so a later duration report can still read it.
        val user_id = getUserId()
        if (user_id.isNullOrEmpty()) {
            Log.e("SDKConfigure", "enterGame,user_id为空")
            return
        }
        mStatisBean = bean
        if (!mInited) {
            return
        }
        // Resets the play counter, marks the session active and starts the play timer. The box
        // timer is stopped so box time is not counted during play.
        mTimes = 0
        mIsEnterGame = true
        onStartTimer()
        if (SDKConstant.IS_BOX) {
            mBoxTimer.stopTimer()
        }
        val event_properities = mutableMapOf<String, Any>()
        if (event_map != null) {
            event_properities.putAll(event_map)
        }
        bean.server_id?.let { event_properities["servid"] = it }
        bean.server_name?.let { event_properities["server_name"] = it }
        bean.role_id?.let { event_properities["role_id"] = it }
        bean.role_name?.let { event_properities["role_name"] = it }
        bean.role_level?.let { event_properities["role_level"] = it }
        bean.job_id?.let { event_properities["job_id"] = it }
        bean.job_name?.let { event_properities["job_name"] = it }
        sendEventData("game_login", "track", null, event_properities)
    }

    /**
     * 退出游戏
     */
    fun exitGame() {
        // Runs without an mInited check. The user id map survives only when a box id is set, so a
        // box session keeps its login across games.
        mIsEnterGame = false
        onStopTimer()
        if (mBoxId.isNullOrEmpty()) {
            mUserIdMap?.clear()
            mUserIdMap = null
        }
        mStatisBean = null
        mBoxId = ""
    }

    /**
     * Picks one timer: the play timer while in game after init, otherwise the box timer in box
     * mode. The box branch does not check mInited.
     */
    private fun onStartTimer() {
        if (mInited && mIsEnterGame) {
            mPlayTimer.startTimer()
        } else if (SDKConstant.IS_BOX) {
            mBoxTimer.startTimer()
        }
    }

    /**
     * Stops both timers, whichever one is running.
     */
    private fun onStopTimer() {
        if (mInited) {
            mPlayTimer.stopTimer()
            mBoxTimer.stopTimer()
        }
    }

    /**
     * Example: putUserId(null, "u1") stores u1 under SDK_APP_ID, and getUserId("") later returns
     * it, because both methods map blank ids the same way.
     */
    private fun putUserId(app_id: String?, user_id: String) {
        val appId = if (app_id.isNullOrBlank()) SDKConstant.SDK_APP_ID else app_id
        if (mUserIdMap == null) {
            mUserIdMap = mutableMapOf()
        }
        mUserIdMap!![appId] = user_id
    }

    /**
     * Returns null when nothing was ever stored or after exitGame has dropped the map.
     */
    private fun getUserId(app_id: String? = null): String? {
        if (mUserIdMap == null) {
            return null
        }
        val appId = if (app_id.isNullOrBlank()) SDKConstant.SDK_APP_ID else app_id
        return mUserIdMap!![appId]
    }

    /**
     * Sends cached events from StatisticsSql as one batch of their stored JSON strings, and sends
     * nothing when the cache is empty. SendEventsCallBack handles the response.
     */
    private fun sendEventsData() {
        val data = StatisticsSql.query()
        if (data.isNotEmpty()) {
            var body = mutableListOf<String>()
            for (bean in data) {
                body.add(bean.info)
            }
            val request = StatisticsEventRequest().apply {
                setCallBack(SendEventsCallBack())
            }
            request.sendAliYunPostRequest(body)
        }
    }

    /**
     * Builds the payload map: appid only for a non-blank app id, user.id when a user is stored for
     * that app, boxid when set, an event block with name, type and a timestamp in seconds, and
     * properities when given. The callback captures this same map and either clears it on success
     * or enriches and caches it on failure.
     */
    private fun sendEventData(
        event_name: String,
        event_type: String,
        app_id: String?,
        properities: Map<String, Any>? = null
    ) {
        val data = mutableMapOf<String, Any>()
        if (!app_id.isNullOrBlank()) {
            data["appid"] = app_id
        }
        val user_id = getUserId(app_id)
        if (!user_id.isNullOrEmpty()) {
            val user = mutableMapOf<String, Any>()
            user["id"] = user_id
            data["user"] = user
        }
        if (!mBoxId.isNullOrEmpty()) {
            data["boxid"] = mBoxId as Any
        }
        val event = mutableMapOf<String, Any>()
        event["name"] = event_name
        event["type"] = event_type
        event["time"] = System.currentTimeMillis() / 1000
        data["event"] = event
        if (properities != null) {
            data["properities"] = properities
        }
        val request = StatisticsEventRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
                override fun onRequestSuccess(t: ResponseBean<*>?) {
                    GMLogUtils.d("onRequestSuccess: ")
                    data.clear()
                }

                // A 401 code starts an STS token refresh, but the current event is not resent
                // here; it goes to the cache like any other failure.
                override fun onRequestDefeat(t: ResponseBean<*>?) {
                    GMLogUtils.e("onRequestDefeat: code：${t?.code}，msg：${t?.msg}")
                    if (t != null) {
                        if (t.code == 401) {
                            refreshStsToken()
                        }
                    }
                    // Device, network type, SDK version and app version are added only on this
                    // failure path, so the cached JSON carries them although the first attempt did
                    // not.
                    val sdkDevice = DeviceInfoConstant.getDeviceInfo()
                    data["device"] = sdkDevice
                    val sdkNetType = GMNetworkUtils.getNetworkType(SDKContextHolder.getContext())
                    data["net_type"] = sdkNetType
                    data["sdk_ver"] = GMSDKUtil.sDKVersionName
                    val versionName = GMAppVersionUtils.getVersionName(SDKContextHolder.getContext())
                    data["app_ver"] = versionName
                    // With an app id, the channel comes from that app's init config when
                    // non-blank; without one, the default app id and SDK channel are filled in.
                    val appid = data["appid"] as? String
                    if (!appid.isNullOrBlank()) {
                        //通过初始化数据拿出Channel
                        val initConfig = GMSDKUtil.getInitConfig(appid)
                        if (initConfig != null && initConfig.channel.isNotBlank()) {
                            data["channel"] = initConfig.channel
                        }
                    } else {
                        data["appid"] = SDKConstant.SDK_APP_ID
                        if (SDKConstant.SDK_CHANNEL.isNotBlank()) {
                            data["channel"] = SDKConstant.SDK_CHANNEL
                        }
                    }
                    //时长数据不缓存
                    if (data.toString().indexOf("game_duration") == -1 &&
                        data.toString().indexOf("app_duration") == -1
                    ) {
                        // The JSON is built after the fields above are added, so the cached row
                        // holds the device and version data.
                        val json = JsonConverter.objectToJson(data)
                        StatisticsSql.insert(json)

                        //判断是否包含自定义应用
                        if (properities != null &&
                            properities.containsKey("customize_app_id") &&
                            properities.containsKey("customize_app_key")
                        ) {
                            // When both customize keys are present, a second copy is stored with
                            // appid replaced by customize_app_id, so the event is sent again once
                            // for each app.
                            val customizeAppId = properities["customize_app_id"]
                            data["appid"] = customizeAppId!!
                            val customizeJson = JsonConverter.objectToJson(data)
                            StatisticsSql.insert(customizeJson)
                        }
                    }
                    // Clearing after caching leaves the captured map empty; the JSON strings
                    // already stored are not affected.
                    data.clear()
                }
            })
        }
        // Sends the map as built so far; the callbacks above change it only after a response
        // arrives.
        request.sendAliYunPostRequest(data)
    }

    /**
     * 获取OAID
     */
    fun getOAID(): String {
        // A Kotlin string template turns a null OAID into the text null, so the result is never
        // null.
        return "${OAIDConstants.OAID}"
    }

    /**
     * OAID问题上报
     */
    fun oaidError() {
        if (!mInited) {
            return
        }
        if (!SDKConfigure.mOaidCallBackDone) {
            return
        }
        // Reports only when an OAID error text is set and no OAID was obtained; the key property
        // carries that error text.
        if (SDKConstant.OAID_ERROR.isNotBlank()) {
            if (OAIDConstants.OAID.isNullOrBlank()) {
                if (mOaidErrorAtomic.incrementAndGet() == 1) {
                    val properities = mutableMapOf<String, Any>()
                    properities["key"] = SDKConstant.OAID_ERROR
                    sendEventData("oaid_error", "track", null, properities)
                }
            }
        }
    }

    /**
     * Logs the device info map under TAG and returns it unchanged.
     */
    fun printDeviceInfo(): Map<String, Any> {
        val sdkDevice = DeviceInfoConstant.getDeviceInfo()
        Log.i(TAG, "getDeviceInfo: $sdkDevice")
        return sdkDevice
    }

    /**
     * Posts an empty map through StsTokenRequest; StsTokenCallBack handles the response.
     */
    internal fun refreshStsToken() {
        val data = mutableMapOf<String, Any>()
        val request = StsTokenRequest().apply {
            setCallBack(StsTokenCallBack())
        }
        request.sendPostJsonRequest(data)
    }
}
