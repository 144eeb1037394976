package fenmenex

import android.webkit.WebView
import com.hy.trading.R
import upload.UploadStatusCallback

/**
 * Tells the trading page how its upload ended through its getUploadStatus(true|false).
 */
class UploadStatusListener(private val window: H5PopWindow) : UploadStatusCallback {
    override fun onUploadStatus(success: Boolean) {
        val webView = window.contentView.findViewById<WebView>(R.id.mWebView)
        webView.post { webView.evaluateJavascript("javascript:getUploadStatus($success)", null) }
    }
}
