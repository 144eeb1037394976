/*
 * Drives the cloud-phone SDK from start to teardown under Robolectric. Both HTTP base URLs point
 * at servers the test starts. The SDK is initialised first with the Application and then with an
 * Activity. The test then takes the JavaScript bridge from a UserCloudPhonePop's web view and
 * calls startCloudPhone on it directly. Each asynchronous step is awaited on a condition: init
 * success, a start config reaching CloudSdk, and a user_login event at the statistics server. It
 * then finishes the SDK and stops both servers.
 */
package com.galravex.cloudphone

import android.app.Activity
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.cloudphone.util.CloudPhoneUrlConstant
import com.galravex.cloudphone.view.BasePopWindow
import com.galravex.cloudphone.view.UserCloudPhonePop
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.network.net.HttpConstant
import com.sq.sdk.cloudgame.CloudSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.cloud.core.data.SDKGlobals
import testutil.idleUntil
import stubserver.CloudPhoneServer
import stubserver.StatisticsServer

/**
 * The host app's part of the cloud-phone SDK, against the stand-in backends and cloud-game SDK.
 */
@RunWith(RobolectricTestRunner::class)
class CloudPhoneExample {

    @Test
    fun run() {
        val statistics = StatisticsServer()
        val backend = CloudPhoneServer()
        // Both base URLs and the statistics credentials are assigned before any init call, so
        // requests made during init already go to the test's servers.
        HttpConstant.BASE_URL = statistics.start()
        CloudPhoneUrlConstant.BASE_URL = backend.start()
        SDKGlobals.statisticsAppId = "cp-stat-app"
        SDKGlobals.statisticsAppKey = "cp-stat-key"
        val app = RuntimeEnvironment.getApplication()
        GMSDKUtil.init(app)
        SDKCloudPhoneManager.initInApplication(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // init answers through the callback rather than on return, so the test polls initSuccess
        // next instead of assuming init is finished.
        SDKCloudPhoneManager.init(activity, "channel-user-1", "channel-jwt-abc", "channel-7", 1, object : CloudPhoneInitCallback {
            override fun initSuccess() = println("init: success, login uid ${SDKGlobals.loginResultBean?.uid}")
            override fun initError(code: Int, msg: String) = println("init: error $code $msg")
        })
        idleUntil { SDKCloudPhoneManager.initSuccess }

        val panel = UserCloudPhonePop(activity)
        // The bridge is the object registered under panel.jsObjectName in Robolectric's shadow web
        // view, so calling it here reaches the same object a page script would.
        val bridge = shadowOf(panel.webView).getJavascriptInterface(panel.jsObjectName) as BasePopWindow.SDKCloudPhoneJSObject
        println("JS getGameConfigParams: ${bridge.getGameConfigParams()}")
        // The start is asynchronous. A non-null startConfig on CloudSdk is the sign that it
        // reached the cloud-game SDK.
        bridge.startCloudPhone("channel-user-1", "phone-42", 1, "instance-9", "My cloud phone", "device-3", 2L, "cloud.example")
        idleUntil { CloudSdk.getInstance().startConfig != null }
        println("CloudSdk.start got ${CloudSdk.getInstance().startConfig}")

        // Each received event is a JSON object whose event.name is compared, so this waits for one
        // named user_login.
        idleUntil { statistics.events.any { it.getJSONObject("event").getString("name") == "user_login" } }
        statistics.events.forEach { println("statistics event: $it") }
        // The printout that follows shows initSuccess after teardown and how many times
        // CloudSdk.fini ran.
        SDKCloudPhoneManager.finishCloudSDK(activity)
        println("finishCloudSDK: initSuccess=${SDKCloudPhoneManager.initSuccess}, CloudSdk.fini calls=${CloudSdk.getInstance().finiCount}")
        statistics.stop()
        backend.stop()
    }
}
