package com.landaRen.sdk.webview.common.view

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient
import com.landaRen.sdk.webview.framework.WebViewManager

/**
 * The view of one plugin webview: a WebView whose page talks to the app through `uniwebview://`
 * navigations. Each such message goes to onMessage and to the listener set by the caller.
 */
class ContentWebView(
    activity: Activity,
    subscriber: BaseWebClient.LoadUrlSubscriber,
    private val onMessage: (String) -> Unit,
) : FrameLayout(activity) {

    val webView: WebView = WebViewManager.getInstance().getWebView(activity)

    private var uniWebViewListener: ((String) -> Unit)? = null

    private val webClient = object : BaseWebClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && url.startsWith(URL_KEY)) {
                onMessage(url)
                uniWebViewListener?.invoke(url)
            }
            // Messages reach the base client too, so its handling still decides whether the
            // WebView loads the URL.
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    init {
        // The subscriber is set before the client is attached. Nothing loads in init, so every
        // page reports to it.
        webClient.subscriber = subscriber
        webView.webViewClient = webClient
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Only one listener is kept. Setting another one replaces it.
     */
    fun setUniWebViewListener(listener: (String) -> Unit) {
        uniWebViewListener = listener
    }
}
