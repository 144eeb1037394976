/*
 * Shows a web page in a popup panel and gives that page a JavaScript bridge object. Subclasses
 * fill in the open hooks for loading the page and for showing or hiding its title. The bridge
 * methods read the global SDK state and pass calls on to SDKCloudPhoneManager. WebView calls
 * bridge methods on a background thread, so any method that changes views first posts its work to
 * the game Activity's UI thread.
 */
package com.galravex.cloudphone.view

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import org.json.JSONException
import org.json.JSONObject
import sdk.cloud.core.data.SDKGlobals

abstract class BasePopWindow : PopupWindow() {
    var needReload = false
    var currentShowUrl: String? = null
    open fun loadUrl() {}
    open fun showPopTitle() {}
    open fun hidePopTitle() {}

    val jsObjectName = "UserCloudPhoneJS"

    /**
     * Inner class, so bridge methods can call dismiss and the subclass hooks on the popup that
     * owns them.
     */
    inner class SDKCloudPhoneJSObject {
        @JavascriptInterface
        fun getGameConfigParams(): String {
            // Returns the game and app identifiers, plus a fixed SDK version string, as one JSON
            // object string.
            val json = JSONObject()
            json.put("gameId", SDKGlobals.gameId)
            json.put("appId", SDKGlobals.appId)
            json.put("appKey", SDKGlobals.appKey)
            json.put("sdkVersion", "1.2.1")
            return json.toString()
        }

        @JavascriptInterface
        fun getUserInfo(): String {
            // Fills in token and uid only when a login result exists; before login the page gets
            // an empty string, not JSON.
            SDKGlobals.loginResultBean?.let {
                val json = JSONObject()
                json.put("token", it.token)
                json.put("uid", it.uid)
                return json.toString()
            }
            return ""
        }

        @JavascriptInterface
        fun notifyScreenshots(phoneId: String, url: String) {
            SDKCloudPhoneManager.notifyScreenshot(phoneId, url)
        }

        @JavascriptInterface
        fun showPortraitFullPop(url: String) {
            SDKGlobals.gameActivity!!.runOnUiThread {
                SDKCloudPhoneManager.showPortraitFullPop(url)
            }
        }

        @JavascriptInterface
        fun hidePopWindow() {
            SDKGlobals.gameActivity!!.runOnUiThread {
                this@BasePopWindow.dismiss()
            }
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun eventDataReport(eventName: String, jsonParams: String) {
            SDKCloudPhoneManager.eventDataReport(eventName, jsonParams)
        }

        @JavascriptInterface
        fun startCloudPhone(userId: String, userPhoneId: String, bindStatus: Int, instanceId: String, deviceName: String, deviceId: String, regionId: Long, domainName: String) {
            SDKCloudPhoneManager.checkStartCloudApp(userId, userPhoneId, bindStatus, instanceId, deviceName, deviceId, regionId, domainName)
        }

        // 获取剪切板数据
        @JavascriptInterface
        fun getClipboardContent(): String {
            val context: Context = SDKGlobals.gameActivity!!
            // Reads only the text of the first clip item. A missing service, no clip or a non-text
            // item gives an empty string. An exception, such as asking for index 0 of an empty
            // clip, is printed and also gives an empty string.
            try {
                val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE)
                                as? ClipboardManager
                val primaryClip = clipboard?.primaryClip
                val item = primaryClip?.getItemAt(0)
                return if (item?.text != null) {
                    item.text.toString()
                } else ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        @JavascriptInterface
        fun showPopWindowTitle() {
            SDKGlobals.gameActivity!!.runOnUiThread {
                showPopTitle()
            }
        }

        @JavascriptInterface
        fun hidePopWindowTitle() {
            SDKGlobals.gameActivity!!.runOnUiThread {
                hidePopTitle()
            }
        }

        @JavascriptInterface
        fun refreshUrl() {
            loadUrl()
        }

        // 跳转到默认浏览器
        @JavascriptInterface
         fun gotoBrowser(payUrl: String) {
            // Hands the URL to whatever app handles ACTION_VIEW, then closes the popup on the UI
            // thread. needReload is set after this hand-off whether or not an Activity was there
            // to start it.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(payUrl)
            SDKGlobals.gameActivity?.startActivity(intent)

            SDKGlobals.gameActivity?.runOnUiThread {
                this@BasePopWindow.dismiss()
            }
            needReload = true
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }

    init {
        // Lets the popup extend past the screen bounds instead of being pushed back inside them.
        isClippingEnabled = false
        initPopupWindow()
    }

    private fun initPopupWindow() {
        // Starts at 70% of the screen width, with a floor of 1200 px capped at the screen width. A
        // 1080 px screen gives 756, which is raised to min(1200, 1080) = 1080. A 1600 px screen
        // gives 1120, raised to 1200. A 2400 px screen keeps 1680.
        width = (Resources.getSystem().displayMetrics.widthPixels * 0.7).toInt()
        Log.e("width=",width.toString())
        height = ViewGroup.LayoutParams.MATCH_PARENT
        if (width < 1200) {
            width = minOf(1200, Resources.getSystem().displayMetrics.widthPixels)
        }
        // Focus, INPUT_METHOD_NEEDED and ADJUST_RESIZE let text fields in the page bring up the
        // soft keyboard, and the content is resized around it.
        isFocusable = true
        animationStyle = R.style.popCPLeftStyle
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun dismiss() {
        super.dismiss()
    }
}
