package com.landaRen.support.utils

import android.util.Log
import com.landaren.sdk.combo.log.LoggerFactory

/**
 * The support library's log, written through the SDK's default logger.
 */
object LogUtils {

    @JvmStatic
    fun d(message: String?) = LoggerFactory.default().d(message.toString())

    @JvmStatic
    fun i(message: String) = LoggerFactory.default().i(message)

    @JvmStatic
    fun w(message: String) = LoggerFactory.default().w(message)

    @JvmStatic
    fun w(message: String, throwable: Throwable?) =
        LoggerFactory.default().w("$message\n${Log.getStackTraceString(throwable)}")

    /**
     * Logged at error level, with the stack trace.
     */
    @JvmStatic
    fun wtf(message: String, throwable: Throwable) =
        LoggerFactory.default().e("$message\n${Log.getStackTraceString(throwable)}")
}
