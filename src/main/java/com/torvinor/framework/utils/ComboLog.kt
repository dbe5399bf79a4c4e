/*
 * Forwards the framework's log calls to the SDK's default logger at the debug, info, warn and
 * error levels. The throwable overloads append the stack trace as text after the message, on a new
 * line.
 */
package com.torvinor.framework.utils

import android.util.Log
import com.landaren.sdk.combo.log.LoggerFactory

/**
 * The framework's log, written through the SDK's default logger.
 */
object ComboLog {

    @JvmStatic
    fun d(message: String) = LoggerFactory.default().d(message)

    @JvmStatic
    fun i(message: String) = LoggerFactory.default().i(message)

    @JvmStatic
    fun w(message: String) = LoggerFactory.default().w(message)

    @JvmStatic
    fun w(throwable: Throwable) = LoggerFactory.default().w(Log.getStackTraceString(throwable))

    @JvmStatic
    fun w(message: String, throwable: Throwable) = w("$message\n${Log.getStackTraceString(throwable)}")

    @JvmStatic
    fun e(message: String) = LoggerFactory.default().e(message)

    @JvmStatic
    fun e(message: String, throwable: Throwable) = e("$message\n${Log.getStackTraceString(throwable)}")
}
