package com.landaRen.sdk.webview.framework

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Makes the plugin's WebViews, set up alike, and destroys them.
 */
class WebViewManager private constructor() {

    @SuppressLint("SetJavaScriptEnabled")
    fun getWebView(activity: Activity): WebView = WebView(activity).apply {
        // JavaScript is needed for the javascript: URLs that load takes. DOM storage is on for
        // every plugin page.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun onDestroy(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The WebView leaves its parent first, so no layout holds it once it is destroyed.
        webView.destroy()
    }

    companion object {
        private val instance = WebViewManager()

        @JvmStatic
        fun getInstance(): WebViewManager = instance
    }
}
