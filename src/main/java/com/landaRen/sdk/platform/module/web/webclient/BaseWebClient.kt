/*
 * Extends BaseWebViewClient so that page start, finish and error callbacks reach an optional
 * LoadUrlSubscriber, and treats any URL beginning with URL_KEY as a message from the page rather
 * than a navigation. Each override, and the subscriber accessor, first reads m__m; when it is
 * non-null and isRedirect returns true for that member's own index (0 to 5), the call and its
 * arguments go to invocationDispatch and the local body is skipped.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.web.BaseWebViewClient
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @Description: 基础的WebView WebViewClient，处理网页加载回调
 */
open class BaseWebClient : BaseWebViewClient() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        //h5调用native时候所需的Url_key
        val URL_KEY: String = "uniwebview://"
    }

    /**
     * Set by the hosting screen; while it is null, only the superclass handling runs for each
     * callback.
     */
    var subscriber: LoadUrlSubscriber? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(
                        0,
                        this,
                        *ArrayHelper.EMPTY
                ) as LoadUrlSubscriber?
            } else field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }

    @JvmField
    var isFirst = true//是否首次加载的标示

    override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
    ): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(
                    2,
                    this,
                    view,
                    url
            ) as Boolean
        }
        LogUtils.d("shouldOverrideUrlLoading url :$url")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val urlObject = Uri.parse(url)
            //判断域名相等
            if ("title" == urlObject.authority) {
                // A title link without a title parameter passes null to updateTitle.
                val title = urlObject.getQueryParameter("title")
                subscriber?.updateTitle(title)
            }
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, view, url)
            return
        }
        // The subscriber hears about completion before the superclass runs.
        subscriber?.finish(view, url)
        super.onPageFinished(view, url)

    }

    override fun onPageStarted(
            view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(
                4,
                this,
                view,
                url,
                favicon
            )
            return
        }
        subscriber?.onStart()
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(
                    5,
                    this,
                    view,
                    errorCode,
                    description,
                    failingUrl
            )
            return
        }
        // onError returns Unit, never null, so the elvis branch runs only when no subscriber is
        // set; with a subscriber the superclass error handling is skipped entirely.
        subscriber?.onError(failingUrl) ?: super.onReceivedError(
                view,
                errorCode,
                description,
                failingUrl
        )

    }

    /**
     * Callbacks this client feeds: updateTitle from title links, onStart and finish from page
     * loads, onError from failed loads.
     */
    interface LoadUrlSubscriber {

        fun updateTitle(title: String?)

        fun onError(url: String?)

        fun onStart()

        fun finish(
                view: WebView?,
            url: String?
        )
    }
}
