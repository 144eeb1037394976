/*
 * Applies its WebView settings in init, so they are in place before any page loads.
 */
package com.hy.trading.view.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of the trading pages, with JavaScript and DOM storage on.
 */
class CommonWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
