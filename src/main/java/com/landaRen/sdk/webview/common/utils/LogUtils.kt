package com.landaRen.sdk.webview.common.utils

import com.landaren.sdk.combo.log.LoggerFactory

/**
 * The webview plugin's log, written through the SDK's logger under its own tag.
 */
object LogUtils {
    private val logger = LoggerFactory.getLogger("MHYWebview")

    @JvmStatic
    fun d(message: String?) = logger.d(message.toString())

    @JvmStatic
    fun e(message: String?) = logger.e(message.toString())
}
