package com.landaRen.support.web

import android.webkit.WebViewClient

/**
 * The support library's WebViewClient: the platform's own handling.
 */
open class BaseWebViewClient : WebViewClient()
