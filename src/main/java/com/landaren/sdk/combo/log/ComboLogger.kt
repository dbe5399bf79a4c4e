/*
 * Implements ILogger by forwarding each message to the matching android.util.Log method, under the
 * tag fixed at construction.
 */
package com.landaren.sdk.combo.log

import android.util.Log

class ComboLogger constructor(private val tag: String) : ILogger {

    override fun d(message: String) {
        Log.d(tag, message)
    }

    override fun e(message: String) {
        Log.e(tag, message)
    }

    override fun w(message: String) {
        Log.w(tag, message)
    }

    override fun v(message: String) {
        Log.v(tag, message)
    }

    override fun i(message: String) {
        Log.i(tag, message)
    }
}
