/*
 * Tests the statistics SDK under Robolectric against a local StatisticsServer: app registration,
 * OAID lookup, event reporting, foreground-duration tracking, caching of refused events and STS
 * token refresh. start clears every once-per-process flag, including the started and OAID-callback
 * flags, the two AtomicInteger guards reached by reflection, the OAID values, the STS credentials
 * and the library-init flag. It then calls authAppId, so each test begins with app1 registered and
 * its startup device_login and oaid_error events on their way. Tests call StatisConstant and read
 * back the posted events, headers, batch sizes and the local StatisticsSql cache.
 */
package com.galravex.statistics

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.InitConfig
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.oaid.OaidHelper
import com.galravex.statistics.bean.PayStatisBean
import com.galravex.statistics.bean.RoleStatisBean
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.constant.StsTokenCallBack
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import testutil.idleUntil
import stubserver.StatisticsServer

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val server = StatisticsServer()
    private val results = mutableListOf<String>()
    private val listener = object : SDKConfigure.AuthListener {
        override fun onSuccess() { results.add("success") }
        override fun onFail(code: Int, msg: String) { results.add("fail $code") }
    }

    /** A fresh process: nothing reported yet, no OAID. */
    @Before
    fun start() {
        HttpConstant.BASE_URL = server.start()
        SDKConfigure.started = false
        SDKConfigure.mOaidCallBackDone = false
        // These counters are private, so reflection sets them back to 0. Otherwise the values left
        // by an earlier test would keep onDeviceStart and oaidError from reporting again.
        listOf("mDeviceLoginAtomic", "mOaidErrorAtomic").forEach {
            (StatisConstant::class.java.getDeclaredField(it).apply { isAccessible = true }.get(StatisConstant) as AtomicInteger).set(0)
        }
        OAIDConstants.OAID = null
        SDKConstant.OAID_ERROR = ""
        StsTokenCallBack.credentials = null
        GMSDKUtil.inited = false
        GMSDKUtil.init(RuntimeEnvironment.getApplication())
        // Registering here adds one "success" to results before any test body runs, which is why
        // results starts with it.
        SDKConfigure.authAppId("app1", "key1", "channel1", listener)
    }

    @After
    fun stop() = server.stop()

    private fun await(condition: () -> Boolean) = assertTrue(idleUntil(condition))

    /**
     * Twenty rounds of draining the looper plus a 10 ms sleep, about 200 ms in all. This gives
     * background posts time to land before a test asserts that nothing more arrived.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * Returns the whole event object (appid, user, channel, properties), not only its properties.
     */
    private fun event(name: String) = server.events.first { it.getJSONObject("event").getString("name") == name }

    @Test
    fun startRegistersAppAndReportsDeviceOnceAfterOaidCallbackWithUserAgent() {
        assertEquals(listOf("success"), results)
        assertEquals(InitConfig("app1", "key1", "channel1"), GMSDKUtil.getInitConfig("app1"))
        assertTrue(SDKConfigure.mOaidCallBackDone)
        // Startup posts exactly two events. The oaid_error key starts with code:10001.
        await { server.events.size == 2 }
        assertEquals(setOf("device_login", "oaid_error"), server.eventNames().toSet())
        assertTrue(event("oaid_error").getJSONObject("properities").getString("key").startsWith("code:10001"))
        // The user-agent is URL-encoded, so the slash after "sdk" arrives as %2F.
        assertTrue(server.eventHeaders[0]["user-agent"]!!.contains("sdk%2F1.3.4.1"))
        // Registering a second app also succeeds, and a null app id fails with -1. The repeated
        // device and OAID-error calls post nothing because their guards are already set, so the
        // event count stays at 2.
        SDKConfigure.authAppId("app2", "key2", "channel2", listener)
        SDKConfigure.authAppId(null, "key", "channel", listener)
        StatisConstant.onDeviceStart()
        StatisConstant.oaidError()
        settle()
        assertEquals(listOf("success", "success", "fail -1"), results)
        assertEquals(2, server.events.size)
    }

    class OaidProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(value ?: throw SecurityException("denied"))) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        companion object { var value: String? = null }
    }

    @Test
    fun oaidFromEmulatorDeviceProviderOrError() {
        val received = mutableListOf<String?>()
        OaidHelper.getInstance().setOaidGotCallback { received.add(it) }
        // With an emulator fingerprint the lookup stops with code:10000 and the callback receives
        // null.
        ShadowBuild.setFingerprint("generic/sdk_phone/emulator")
        OaidHelper.getInstance().getOaid()
        assertTrue(SDKConstant.OAID_ERROR.startsWith("code:10000"))
        ShadowBuild.setFingerprint("vivo/phone")
        ShadowBuild.setManufacturer("vivo")
        // Registers a provider under the manufacturer's id authority; the value it returns becomes
        // OAIDConstants.OAID.
        Robolectric.setupContentProvider(OaidProvider::class.java, "com.vivo.vms.IdProvider")
        OaidProvider.value = "3f2a-77c1"
        OaidHelper.getInstance().getOaid()
        assertEquals("3f2a-77c1", OAIDConstants.OAID)
        OaidProvider.value = "00000000-0000-0000-0000-000000000000"
        OaidHelper.getInstance().getOaid()
        assertTrue(SDKConstant.OAID_ERROR.startsWith("code:10005"))
        OaidProvider.value = null
        OaidHelper.getInstance().getOaid()
        assertTrue(SDKConstant.OAID_ERROR.startsWith("code:10006"))
        // The callback fires once per lookup: null on the emulator path, the identifier on
        // success, and an empty string for each of the two later failures (code:10005 for the
        // zero-valued id, code:10006 for the denied query).
        assertEquals(listOf(null, "3f2a-77c1", "", ""), received)
    }

    @Test
    fun everyReportingCallPostsOneEventAndUnknownAppIdIsRefused() {
        await { server.events.size == 2 }
        server.events.clear()
        // Ten reporting calls follow. The login for "unknown" is refused, which leaves 9 events:
        // setPayFinish posts "charge", setAccessPage posts "pv", setOnEvent posts the given name
        // and onDeviceStartReception posts device_login again.
        val role = RoleStatisBean().apply { server_id = "s1"; role_id = "r1"; role_level = "9"; task_id = "t1" }
        val pay = PayStatisBean().apply { order_id = "o1"; amount = 6.0 }
        // The box id set here is added as boxid to later events, as the prepay check shows.
        StatisConstant.setBoxID("box1")
        StatisConstant.setRegister("u1", "app1", mapOf("from" to "ad"))
        StatisConstant.setLogin("u1", "app1")
        StatisConstant.setCreateRole(role, "app1")
        StatisConstant.setPrePay(pay, "app1")
        StatisConstant.setPayFinish(pay, "app1")
        StatisConstant.setRoleTask(role, "app1")
        StatisConstant.setOnEvent("open_shop", "app1")
        StatisConstant.setAccessPage(mapOf("page" to "shop"), "app1")
        StatisConstant.onDeviceStartReception()
        StatisConstant.setLogin("u1", "unknown")
        await { server.events.size == 9 }
        assertEquals(setOf("user_register", "user_login", "create_role", "prepay", "charge", "role_task",
            "open_shop", "pv", "device_login"), server.eventNames().toSet())
        val prepay = event("prepay")
        assertEquals("app1", prepay.getString("appid"))
        assertEquals("u1", prepay.getJSONObject("user").getString("id"))
        assertEquals("box1", prepay.getString("boxid"))
        assertEquals(6, prepay.getJSONObject("properities").getInt("amount"))
        assertEquals("t1", event("role_task").getJSONObject("properities").getString("task_id"))
        StatisConstant.exitGame()
    }

    @Test
    fun foregroundTimeIsCountedAndDurationIsNotCachedWhenRefused() {
        // The activity's lifecycle drives the foreground timer: 3 seconds resumed and then pause
        // plus stop post game_duration with duration 3.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        StatisConstant.setLogin("u1")
        StatisConstant.enterGame(RoleStatisBean().apply { role_id = "r1" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.pause().stop()
        await { "game_duration" in server.eventNames() }
        assertEquals(3, event("game_duration").getJSONObject("properities").getInt("duration"))
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The second 2-second session ends with the server answering 500. That duration event is
        // neither posted again nor cached in StatisticsSql, unlike ordinary events.
        server.failWith(500)
        StatisConstant.exitGame()
        settle()
        assertEquals(1, server.eventNames().count { it == "game_duration" })
        assertTrue(StatisticsSql.query().none { "game_duration" in it.info })
        activity.pause().stop().destroy()
    }

    @Test
    fun refusedEventsAreCachedAndReplayedInOneBatchOnNextInit() {
        await { server.events.size == 2 }
        // With the server refusing, both events are stored locally. An init while the server still
        // refuses keeps both rows.
        server.failWith(500)
        StatisConstant.setOnEvent("e1", "app1")
        StatisConstant.setOnEvent("e2")
        await { StatisticsSql.query().size == 2 }
        StatisConstant.init()
        settle()
        assertEquals(2, StatisticsSql.query().size)
        server.failWith(0)
        // Once the server accepts, init replays both rows in a single batch (batches == [2]) and
        // empties the cache. e2 was reported without an app id, yet it arrives with app1, channel1
        // and device info.
        StatisConstant.init()
        await { StatisticsSql.query().isEmpty() }
        assertEquals(listOf(2), server.batches)
        assertEquals("channel1", event("e1").getString("channel"))
        assertTrue(event("e2").has("device"))
        assertEquals("app1", event("e2").getString("appid"))
        assertEquals("channel1", event("e2").getString("channel"))
    }

    @Test
    fun unauthorizedAnswerRefreshesStsTokenForLaterEvents() {
        await { server.events.size == 2 }
        // A 401 answer makes the SDK fetch STS credentials. Later events carry an access-key-id
        // header whose token matches what the server issued for that key.
        server.failWith(401)
        StatisConstant.setOnEvent("e1")
        await { StsTokenCallBack.credentials != null }
        server.failWith(0)
        StatisConstant.setOnEvent("e2")
        await { "e2" in server.eventNames() }
        val headers = server.eventHeaders.last()
        assertEquals(server.issuedTokens[headers["x-sts-access-key-id"]], headers["x-sts-security-token"])
    }
}
