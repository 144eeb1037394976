/*
 * Shows a full-screen popup that hosts a web page loaded from TradingSDKManager.mainPageUrl, and
 * exposes a JavaScript bridge so the page can call into the host app. The page's calls either
 * return host data at once (app keys, game info, device info, status bar height, version names) or
 * hand results to callbacks registered on TradingSDKManager, often after closing the window. Data
 * sent back to the page goes through evaluateJavascript on the UI thread, which calls global page
 * functions such as receiverDataCallback, screenshotsCallback, securityZoneCallback and
 * getUploadStatus. Bridge methods run on a WebView background thread, so any work on views or on
 * the window is posted with runOnUiThread.
 */
package fenmenex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.galravex.cloudphone.view.BasePopWindow
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import sdk.trade.core.net.util.AppKeys
import sdk.trading.impl.base.util.CommonUtils
import sdk.trading.impl.base.util.DeviceInfo
import upload.AliYunUploader
import java.io.File

class H5PopWindow(context: Activity) : BasePopWindow(), View.OnClickListener{
    private val logTag = "TradingSDKH5PopWindow"
    private var activity = context
    private lateinit var webView: CommonWebView
    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so the WebView inside the popup can take focus and keyboard input.
        isFocusable = true
        // Runs before initContentView starts loading the page, so DeviceInfo is initialised before
        // any bridge call can reach it.
        DeviceInfo.init(activity)
        initContentView()
    }

    /**
     * Example: dataJson {"a":1} reaches the page as the string "{\"a\":1}", which the page must
     * parse itself. Call it only after construction, because webView is lateinit.
     */
    fun sendDataToWebView(dataJson: String) {
        activity.runOnUiThread {
            // 以转义后的 JS 字符串字面量传入
            webView.evaluateJavascript("javascript:receiverDataCallback(${JSONObject.quote(dataJson)})", null)
        }
    }

    private fun initContentView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_sdkh5, null)
        // The !! throws at construction if the layout has no mWebView.
        webView = contentView.findViewById(R.id.mWebView)!!
        webView.requestFocus()
        webView.isEnabled = true
        // The page must call its methods through this exact global name.
        webView.addJavascriptInterface(JsBridge(), "TradingSDKMainPageJs")
        // When mainPageUrl is null, nothing is loaded and the popup stays blank.
        TradingSDKManager.mainPageUrl?.let { webView.loadUrl(it) }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    /**
     * Inner class so its methods can reach activity, webView and the popup itself.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            activity.runOnUiThread {
                restoreOrientationAndDismiss()
                TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo)
            }
        }

        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            activity.runOnUiThread {
                restoreOrientationAndDismiss()
                TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo)
            }
        }

        @JavascriptInterface
        fun closeView() {
            activity.runOnUiThread {
                restoreOrientationAndDismiss()
            }
        }

        @JavascriptInterface
        fun sendDataToGame(dataJson: String, isCloseView: Boolean) {
            activity.runOnUiThread {
                if (isCloseView) {
                    restoreOrientationAndDismiss()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            }
        }

        @JavascriptInterface
        fun getGameAppID():String {
            val jsonObj = JSONObject()
            jsonObj.put("appId", AppKeys.appId)
            jsonObj.put("appKey", AppKeys.appKey)
            return jsonObj.toString()
        }

        @JavascriptInterface
        fun getGameInfoJson():String {
            var gameInfoJsonStr = AppKeys.gameInfoJson
            // A null value becomes an empty string, so the page always receives a string.
            if(gameInfoJsonStr == null){
                gameInfoJsonStr = ""
            }
            Log.d(logTag, gameInfoJsonStr)
            return gameInfoJsonStr
        }

        @JavascriptInterface
        fun getDeviceInfo(): String {
            return DeviceInfo.getInfo(activity)
        }

        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            return try {
                val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                activity.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
                CommonUtils.dip2px(25f)
            }
        }

        @JavascriptInterface
        fun isEmulator(): Boolean {
            return CommonUtils.isEmulator()
        }

        @JavascriptInterface
        fun getVersionName(): String {
            // sdkVersionName is fixed in this code, and appVersionName comes from DeviceInfo.
            val jsonObj = JSONObject()
            jsonObj.put("sdkVersionName", "1.5.7")
            jsonObj.put("appVersionName", DeviceInfo.appVersionName)
            return jsonObj.toString()
        }

        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            //用 ACTION_VIEW 的 Intent 交给系统打开这个URL链接
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            activity.startActivity(intent)
        }

        @JavascriptInterface
        fun checkSecurityZone() {
            // The task is given this window, whose sendSecurityZoneResult delivers the boolean
            // result to the page.
            GlobalScope.launch {
                SecurityZoneCheckTask(this@H5PopWindow)
            }
        }

        @JavascriptInterface
        fun screenshots() {
            GlobalScope.launch {
                // This window's sendScreenshotsResult is the way to hand screenshot JSON back to
                // the page.
                ScreenshotTask(this@H5PopWindow)
            }
        }

        /**
         * 手机分享
         */
        @JavascriptInterface
        fun phoneShare(text: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            // The chooser lets the user pick the target app each time.
            activity.startActivity(Intent.createChooser(shareIntent, "分享到"))
        }

        /**
         * 上传文件
         */
        @JavascriptInterface
        fun putFileToAliYun(filePathStr: String, signedUrlStr: String) {
            try {
                Log.d(logTag, "filePathStr=$filePathStr")
                // An empty path or URL reports failure to the page at once and skips the upload.
                if(filePathStr.isEmpty() || signedUrlStr.isEmpty()){
                    activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                    return
                }
                val file = File(filePathStr)
                val uploader = AliYunUploader()
                uploader.signedUrl = signedUrlStr
                // The listener gets this window so upload status can be sent back to the page.
                uploader.statusListener = UploadStatusListener(this@H5PopWindow)
                uploader.upload(file)
            } catch (e: Exception) {
                activity.runOnUiThread { webView.evaluateJavascript("javascript:getUploadStatus(false)", null) }
                e.printStackTrace()
            }
        }
    }

    private fun restoreOrientationAndDismiss() {
        // This guard means repeated close requests do nothing, for example closeView after
        // sendDataToGame has already closed the window. Orientation is only changed when a dismiss
        // really happens.
        if (isShowing) {
            // 恢复横屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            dismiss()
        }
    }

    fun sendScreenshotsResult(screenshotJson: String) {
        activity.runOnUiThread {
            // Switches the activity to portrait before the page receives the result. The JSON is
            // quoted the same way as in sendDataToWebView.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            webView.evaluateJavascript("javascript:screenshotsCallback(${JSONObject.quote(screenshotJson)})", null)
        }
    }

    fun sendSecurityZoneResult(inSecurityZoneCheckPage: Boolean) {
        activity.runOnUiThread {
            // The boolean is written in as a bare true or false literal, so no quoting is needed.
            webView.evaluateJavascript("javascript:securityZoneCallback($inSecurityZoneCheckPage)", null)
        }
   }
}
