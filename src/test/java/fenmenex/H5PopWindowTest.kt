/*
 * Exercises H5PopWindow, a popup around a WebView, on a fresh Robolectric Activity. setUp gives
 * TradingSDKManager a page URL and callbacks that append to received. It then shows the popup and
 * fetches the WebView and the object registered under "TradingSDKMainPageJs". Tests call that
 * bridge directly, as page script would, and read the popup's replies from the shadow's last
 * evaluated JavaScript. Posted work runs by idling the main looper, and awaitJs keeps polling for
 * replies that one idle does not produce.
 */
package fenmenex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.Gravity
import android.webkit.WebView
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.trade.core.net.util.AppKeys
import server.ObjectStorageServer

@RunWith(RobolectricTestRunner::class)
class H5PopWindowTest {
    private lateinit var activity: Activity
    private lateinit var popup: H5PopWindow
    private lateinit var webView: WebView
    private lateinit var bridge: H5PopWindow.JsBridge
    /**
     * Holds game-side callback results in arrival order, e.g. "server o-1".
     */
    private val received = mutableListOf<String>()

    @Before
    fun setUp() {
        // Set before the popup is built, because the first test expects exactly this URL to be
        // loaded.
        TradingSDKManager.mainPageUrl = "http://127.0.0.1/trading/index.html"
        TradingSDKManager.backToSelectRoleCallback = TradingSDKManager.BackToSelectRoleCallback { received += "role $it" }
        TradingSDKManager.backToSelectServerCallback = TradingSDKManager.BackToSelectServerCallback { received += "server $it" }
        TradingSDKManager.receiverDataCallback = TradingSDKManager.ReceiverDataCallback { received += "data $it" }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // getVersionName reports this package version as appVersionName.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "2.3.4"
        popup = H5PopWindow(activity)
        popup.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
        webView = popup.contentView.findViewById(R.id.mWebView)!!
        // Tests call this JsBridge directly, in place of script running in the page.
        bridge = shadowOf(webView).getJavascriptInterface("TradingSDKMainPageJs") as H5PopWindow.JsBridge
    }

    @After
    fun tearDown() {
        TradingSDKManager.mainPageUrl = null
    }

    private fun lastJs(): String? = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Polls up to 500 rounds of idling plus 10 ms of sleep. Only the latest evaluated script
     * counts. A timeout throws an AssertionError naming the prefix and the last script.
     */
    private fun awaitJs(prefix: String) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (lastJs()?.startsWith(prefix) == true) return
            Thread.sleep(10)
        }
        throw AssertionError("no $prefix, last: ${lastJs()}")
    }

    @Test
    fun popupLoadsTheTradingPageWithItsBridge() {
        assertEquals("http://127.0.0.1/trading/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(popup.isShowing)
    }

    @Test
    fun pageCallsReachTheGameAndCloseThePopupAsAsked() {
        // With false, the data reaches the game and the popup stays open.
        bridge.sendDataToGame("{\"k\":1}", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popup.isShowing)
        bridge.backToSelectServer("o-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(popup.isShowing)
        // backToSelectServer closes the popup and requests sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        bridge.backToSelectRole("o-2")
        bridge.closeView()
        shadowOf(Looper.getMainLooper()).idle()
        // closeView adds no entry, so only the three game callbacks appear, in call order.
        assertEquals(listOf("data {\"k\":1}", "server o-1", "role o-2"), received)
    }

    @Test
    fun gameDataAndPageQueries() {
        popup.sendDataToWebView("{\"a\":\"b\"}")
        shadowOf(Looper.getMainLooper()).idle()
        // The JSON is passed as a quoted JS string with its inner quotes escaped: {"a":"b"}
        // becomes receiverDataCallback("{\"a\":\"b\"}").
        assertEquals("javascript:receiverDataCallback(\"{\\\"a\\\":\\\"b\\\"}\")", lastJs())
        popup.sendSecurityZoneResult(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:securityZoneCallback(true)", lastJs())

        AppKeys.appId = "trade-app"
        AppKeys.appKey = "trade-key"
        assertEquals("trade-app", JSONObject(bridge.getGameAppID()).getString("appId"))
        // The also block runs after the bridge call and clears AppKeys.gameInfoJson once it has
        // been read.
        assertEquals("", bridge.getGameInfoJson().also { AppKeys.gameInfoJson = null })
        assertEquals("2.3.4", JSONObject(bridge.getVersionName()).getString("appVersionName"))
        assertTrue(JSONObject(bridge.getDeviceInfo()).has("model"))
        assertEquals("1.5.7", JSONObject(bridge.getVersionName()).getString("sdkVersionName"))
        assertTrue(bridge.getPhoneStatusBarHeight() > 0)
        assertFalse(bridge.isEmulator())
    }

    @Test
    fun handOffsStartTheirIntents() {
        bridge.gotoBrowser("https://pay.example/order")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        bridge.phoneShare("come and trade")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // phoneShare wraps a share Intent carrying the text in a chooser.
        assertEquals("come and trade", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun screenshotAndSecurityZoneAreReportedToThePage() {
        bridge.screenshots()
        awaitJs("javascript:screenshotsCallback(")
        // Takes the text after the first "(" without the trailing ")", a quoted JS string.
        // Wrapping it as {"v":…} lets JSONObject unquote it, and the result is parsed again for
        // "path".
        val json = JSONObject(JSONObject("{\"v\":" + lastJs()!!.substringAfter("(").removeSuffix(")") + "}").getString("v"))
        assertTrue(File(json.getString("path")).length() > 0)
        // Taking a screenshot leaves the activity in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        bridge.checkSecurityZone()
        awaitJs("javascript:securityZoneCallback(true)")
    }

    @Test
    fun pageUploadReportsItsStatus() {
        // An empty path and URL report failure.
        bridge.putFileToAliYun("", "")
        awaitJs("javascript:getUploadStatus(false)")

        ObjectStorageServer().use { storage ->
            val file = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(7, 7)) }
            bridge.putFileToAliYun(file.path, storage.signedUrl("shot.png"))
            awaitJs("javascript:getUploadStatus(true)")
            assertEquals(2, storage.objects["shot.png"]!!.size)

            // A URL with a forged signature is refused, and the page hears false.
            bridge.putFileToAliYun(file.path, storage.baseUrl() + "/shot.png?Signature=forged")
            awaitJs("javascript:getUploadStatus(false)")
        }
    }
}
