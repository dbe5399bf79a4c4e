/*
 * Logging contract with one message method per level: debug, error, warn, verbose and info.
 */
package com.landaren.sdk.combo.log

interface ILogger {

    fun d(message: String)

    fun e(message: String)

    fun w(message: String)

    fun v(message: String)

    fun i(message: String)

}
