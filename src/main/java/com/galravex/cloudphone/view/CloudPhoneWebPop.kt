/*
 * Base of the H5 panels: inflates cp_pop_web, turns on JavaScript and DOM storage, and registers
 * an SDKCloudPhoneJSObject under the inherited jsObjectName. Subclasses supply only pageUrl;
 * showPopWindow loads it when it changed or needReload is set, then shows the window at the left
 * of the activity. The close button and dismissPopWindow both end in dismiss, which subclasses may
 * extend.
 */
package com.galravex.cloudphone.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galravex.cloudphone.R

/**
 * An H5 panel: its page in a WebView with BasePopWindow's JS object registered, under a title bar
 * that the page may hide.
 */
abstract class CloudPhoneWebPop(activity: Activity) : BasePopWindow() {
    private val view: View = LayoutInflater.from(activity).inflate(R.layout.cp_pop_web, null)
    /**
     * requireViewById throws when the layout lacks the id, so a layout missing either view fails
     * at construction.
     */
    private val titleLayout: View = view.requireViewById(R.id.titleLayout)
    val webView: WebView = view.requireViewById(R.id.webView)

    /** The page this panel shows. */
    protected abstract fun pageUrl(): String?

    init {
        // The properties above are set before this block runs; pageUrl is not called here, because
        // a subclass's own fields are not yet set while this constructor runs.
        contentView = view
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps links loading inside this WebView instead of an outside
        // browser.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)
        view.requireViewById<View>(R.id.closeTv).setOnClickListener { dismissPopWindow() }
    }

    override fun loadUrl() {
        // The URL is recorded first so that showPopWindow can compare the next pageUrl with it; a
        // null URL loads nothing.
        currentShowUrl = pageUrl()
        currentShowUrl?.let { webView.loadUrl(it) }
    }

    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    override fun hidePopTitle() {
        titleLayout.visibility = View.GONE
    }

    /** Shows the panel at the left of the activity, loading its page when new or marked stale. */
    open fun showPopWindow(activity: Activity) {
        // E.g. after personalUrl changes, UserCenterPop reloads on its next show; the same URL
        // without needReload keeps the page already loaded.
        if (needReload || currentShowUrl != pageUrl()) {
            needReload = false
            loadUrl()
        }
        // Calling this while showing only refreshes the page when needed; the window is placed
        // once.
        if (!isShowing) {
            showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
        }
    }

    fun dismissPopWindow() {
        if (isShowing) dismiss()
    }
}
