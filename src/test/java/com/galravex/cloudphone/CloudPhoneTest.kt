/*
 * Runs the cloud-phone SDK manager end to end under Robolectric against two local HTTP servers:
 * one receives statistics events and the other answers cloud-phone backend calls. Before each
 * test, start points both base URLs at the servers, clears the login and library-init globals and
 * builds a fresh activity. Tests then call SDKCloudPhoneManager, or the JS bridge it registers on
 * its web panels, and read back the callback outcomes, the requests the servers recorded,
 * CloudSdk's singleton state and the views of the floating console. stop finishes the SDK and
 * closes both servers, so no popup or connection carries over into the next test.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.cloudphone.util.CloudPhoneUrlConstant
import com.galravex.cloudphone.view.BasePopWindow
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.cloudphone.view.PortraitFullPop
import com.galravex.cloudphone.view.UserCenterPop
import com.galravex.cloudphone.view.UserCloudPhonePop
import com.galravex.cloudphone.view.UserCustomerPop
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.network.net.HttpConstant
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.CloudSdkSuper
import com.sq.sdk.cloudgame.CloudType
import java.io.FileNotFoundException
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdk.cloud.core.data.SDKGlobals
import testutil.idleUntil
import stubserver.CloudPhoneServer
import stubserver.StatisticsServer

@RunWith(RobolectricTestRunner::class)
class CloudPhoneTest {
    /**
     * Records every posted event with its name, properties and headers; event below reads from it.
     */
    private val statistics = StatisticsServer()
    private val backend = CloudPhoneServer()
    /**
     * The callback adds one entry per call, so comparing the whole list checks both the outcome
     * and how many times the callback fired: a repeated success would show up as a second entry.
     */
    private val results = mutableListOf<String>()
    private val callback = object : CloudPhoneInitCallback {
        override fun initSuccess() { results.add("success") }
        override fun initError(code: Int, msg: String) { results.add("error $code") }
    }
    private lateinit var activity: Activity

    /**
     * getAssets throws for the SDK's JSON config name, so init cannot read its config and takes
     * the error path that the tests expect to report as 400.
     */
    class NoConfigActivity : Activity() {
        override fun getAssets(): AssetManager = throw FileNotFoundException("xqhy_cloudPhone_sdk.json")
    }

    @Before
    fun start() {
        // The servers must be running and their URLs stored before init, because the SDK reads its
        // endpoints from these statics.
        HttpConstant.BASE_URL = statistics.start()
        CloudPhoneUrlConstant.BASE_URL = backend.start()
        SDKGlobals.statisticsAppId = "cp-stat"
        SDKGlobals.statisticsAppKey = "cp-key"
        SDKGlobals.loginResultBean = null
        // Clearing inited lets GMSDKUtil.init run again for this test's application instead of
        // keeping the state set by an earlier test in the same JVM.
        GMSDKUtil.inited = false
        GMSDKUtil.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() {
        SDKCloudPhoneManager.finishCloudSDK(activity)
        statistics.stop()
        backend.stop()
    }

    /**
     * idleUntil reports whether the condition came true in time. Asserting on it turns a timeout
     * into a failure at this point, so later assertions never read stale state.
     */
    private fun await(condition: () -> Boolean) = assertTrue(idleUntil(condition))

    private fun init(target: Activity = activity) =
        SDKCloudPhoneManager.init(target, "uid-1", "jwt-1", "ch-7", 1, callback)

    /**
     * Waits for the named event to arrive, then returns the properties object of the first match;
     * "properities" is the key spelling the payload uses.
     */
    private fun event(name: String): JSONObject {
        await { name in statistics.eventNames() }
        return statistics.events.first { it.getJSONObject("event").getString("name") == name }.getJSONObject("properities")
    }

    /**
     * Done once CloudSdk has a non-null startConfig. Arguments: user id, phone id, type, instance
     * id, name, device id, duration and host, as used by every start in these tests.
     */
    private fun startPhone() {
        SDKCloudPhoneManager.checkStartCloudApp("uid-1", "phone-1", 1, "inst-1", "Phone", "dev-1", 3L, "cloud.test")
        await { CloudSdk.getInstance().startConfig != null }
    }

    @Test
    fun initLogsInStartsCloudSdkShowsConsoleAndReportsLoginOnce() {
        val app = RuntimeEnvironment.getApplication()
        SDKCloudPhoneManager.initInApplication(app)
        assertEquals(app, CloudSdkSuper.application)
        init()
        await { results == listOf("success") }
        assertEquals(activity.packageName, SDKGlobals.pkgName)
        assertEquals(CloudType.CLOUD_TYPE_APP, CloudSdk.getInstance().sdkConfig.cloudType)
        assertTrue(CloudPhoneFloatPopup.getInstance(activity).isShowing)
        val login = event("user_login")
        assertEquals("ch-7", login.getString("login_type"))
        assertEquals(SDKGlobals.loginResultBean!!.uid, login.getString("user_id"))
        // A second init after success. The sleep lets background work run and idle drains the main
        // looper, so the single "success" shows that a repeated init does not call back again.
        init()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success"), results)
    }

    @Test
    fun initRefusesEmptyArgumentsMissingConfigAndFailingCloudSdk() {
        // An empty uid is rejected synchronously with a toast ("cloud phone SDK init parameters
        // must not be empty") and no callback, which leaves results empty for the next assertion.
        SDKCloudPhoneManager.init(activity, "", "jwt", "ch", 1, callback)
        assertEquals("云机SDK初始化参数不允许为空", ShadowToast.getTextOfLatestToast())
        // The activity is built but not set up. Failing to read the config reports 400 before this
        // call returns.
        init(Robolectric.buildActivity(NoConfigActivity::class.java).get())
        assertEquals(listOf("error 400"), results)
        // With the activity finished, init is expected to get past the config check and then fail
        // asynchronously with 401.
        activity.finish()
        init()
        await { results == listOf("error 400", "error 401") }
    }

    @Test
    fun consoleMenuFollowsModulesOpensPanelsAndHalfHidesWhenIdle() {
        // Turns off one console module. The visibility check below shows that it is the middle
        // (personal) entry that becomes GONE.
        backend.disabledModule = 1
        init()
        await { SDKCloudPhoneManager.initSuccess }
        shadowOf(Looper.getMainLooper()).idle()
        val console = CloudPhoneFloatPopup.getInstance(activity).contentView
        // A down and an up at the same point 50 ms apart count as a tap on floatIv, which opens
        // the menu of entries.
        val down = SystemClock.uptimeMillis()
        console.requireViewById<View>(R.id.floatIv).apply {
            dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        }
        val visibility = listOf(R.id.cloudPhoneIv, R.id.personalIv, R.id.customerIv).map { console.requireViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), visibility)
        console.requireViewById<View>(R.id.cloudPhoneIv).performClick()
        assertEquals(SDKGlobals.appId, event("cloudphone_click").getString("cloud_appid"))
        console.requireViewById<View>(R.id.floatIv).apply {
            // Drags from y=100 to y=160, a delta of 60. The expected window y of 80 + 60 = 140
            // means the console starts at y=80 and moves by exactly the pointer delta.
            dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_DOWN, 5f, 100f, 0))
            dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_MOVE, 5f, 160f, 0))
            dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 5f, 160f, 0))
        }
        assertEquals(80 + 60, (console.rootView.layoutParams as WindowManager.LayoutParams).y)
        // After 16 idle seconds the console is expected at alpha 0.5, the half-hidden state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(0.5f, console.alpha)
    }

    @Test
    fun panelsRegisterTheBridgeThatDoesWhatEachMethodSays() {
        init()
        await { SDKCloudPhoneManager.initSuccess }
        // Building each panel registers a JavaScript interface named UserCloudPhoneJS on its
        // WebView. bridges keeps the order of pops, so index 1 is the UserCenterPop and its
        // bridge.
        val pops = listOf(UserCloudPhonePop(activity), UserCenterPop(activity), UserCustomerPop(activity), PortraitFullPop(activity))
        val bridges = pops.map { shadowOf(it.webView).getJavascriptInterface("UserCloudPhoneJS") as BasePopWindow.SDKCloudPhoneJSObject }
        val pop = pops[1]
        val bridge = bridges[1]
        // The bridge returns JSON strings: the game config carries the gameId from the backend,
        // and the user info carries the login token.
        assertEquals("demo-game", JSONObject(bridge.getGameConfigParams()).getString("gameId"))
        assertEquals(SDKGlobals.loginResultBean!!.token, JSONObject(bridge.getUserInfo()).getString("token"))
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "code-7"))
        assertEquals("code-7", bridge.getClipboardContent())
        bridge.hidePopWindowTitle()
        assertEquals(View.GONE, pop.contentView.requireViewById<View>(R.id.titleLayout).visibility)
        // refreshUrl reloads the panel's own page, which for the user center is personalUrl.
        bridge.refreshUrl()
        assertEquals(CloudPhoneUrlConstant.personalUrl, shadowOf(pop.webView).lastLoadedUrl)
        // gotoBrowser starts an ACTION_VIEW activity and flags the panel with needReload.
        bridge.gotoBrowser("https://pay.test/order")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertTrue(pop.needReload)
        bridge.eventDataReport("h5_event", "{\"page\":\"center\"}")
        assertEquals("center", event("h5_event").getString("page"))
        // Opens the portrait page in a PortraitFullPop kept as currentPortraitFullPop and locks
        // the activity to portrait.
        bridge.showPortraitFullPop("https://page.test/portrait")
        assertEquals("https://page.test/portrait", shadowOf(SDKCloudPhoneManager.currentPortraitFullPop!!.webView).lastLoadedUrl)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // With clientDTO cleared, startCloudPhone has to fetch the client info again before
        // CloudSdk receives a start config.
        SDKGlobals.loginResultBean!!.clientDTO = null
        bridge.startCloudPhone("uid-1", "phone-1", 1, "inst-1", "Phone", "dev-1", 3L, "cloud.test")
        await { CloudSdk.getInstance().startConfig != null }
        // The upload URL is passed to CloudSdk in a bundle under screenshot_callback_url.
        bridge.notifyScreenshots("phone-1", "https://upload.test/shot")
        assertEquals("https://upload.test/shot", CloudSdk.getInstance().lastScreenshotBundle.getString("screenshot_callback_url"))
    }

    @Test
    fun startFetchesClientInfoOnlyWhenMissing() {
        init()
        await { SDKCloudPhoneManager.initSuccess }
        // The first start fetches client info, then builds a config from the clientDTO token, the
        // activity's package name and a Base64 (NO_WRAP) JSON gameConfig that carries the uid.
        startPhone()
        val first = CloudSdk.getInstance().startConfig
        assertEquals(SDKGlobals.loginResultBean!!.clientDTO!!.clientToken, first.token)
        assertEquals(activity.packageName, first.pkgName)
        assertEquals("uid-1", JSONObject(String(Base64.decode(first.gameConfig, Base64.NO_WRAP))).getString("uid"))
        // A second start builds a new config object but reuses the cached clientDTO, so the
        // backend sees only one client-info request in total.
        startPhone()
        assertNotSame(first, CloudSdk.getInstance().startConfig)
        assertEquals(1, backend.clientInfoRequests)
    }

    @Test
    fun sdkMenuRestartAndBackToGameAreReportedWithoutAnOpenPanel() {
        init()
        await { SDKCloudPhoneManager.initSuccess }
        startPhone()
        // restartLayout and backGameLayout are found in the activity's own view tree rather than
        // in a panel. A restart sends a reboot bundle with userPhoneId and reports restart_end
        // "1".
        activity.requireViewById<View>(R.id.restartLayout).performClick()
        assertEquals("phone-1", CloudSdk.getInstance().lastRebootBundle.getString("userPhoneId"))
        assertEquals("1", event("restart").getString("restart_end"))
        activity.requireViewById<View>(R.id.backGameLayout).performClick()
        // Going back to the game reports hook_click_client with the confirm-button label ("确定",
        // "OK").
        assertEquals("确定", event("hook_click_client").getString("button_determine"))
    }

    @Test
    fun pagePostIsRelayedAndFinishRunsOnce() {
        init()
        await { SDKCloudPhoneManager.initSuccess }
        // The body is posted to the given base URL plus path; backend.posts stores (path, parsed
        // JSON body) pairs in the order received.
        SDKCloudPhoneManager.sendPostRequest(CloudPhoneUrlConstant.BASE_URL, "/h5/api/save", "{\"score\":9}")
        await { backend.posts.isNotEmpty() }
        assertEquals("/h5/api/save", backend.posts[0].first)
        assertEquals(9, backend.posts[0].second.getInt("score"))
        val console = CloudPhoneFloatPopup.getInstance(activity)
        val finiCount = CloudSdk.getInstance().finiCount
        // Finishing twice calls CloudSdk's fini only once, and getInstance afterwards builds a new
        // console, so finishing also drops the popup singleton.
        SDKCloudPhoneManager.finishCloudSDK(activity)
        SDKCloudPhoneManager.finishCloudSDK(activity)
        assertEquals(finiCount + 1, CloudSdk.getInstance().finiCount)
        assertNotSame(console, CloudPhoneFloatPopup.getInstance(activity))
    }
}
