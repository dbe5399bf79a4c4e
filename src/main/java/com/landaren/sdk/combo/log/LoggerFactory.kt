/*
 * Hands out ComboLogger instances: default() returns one shared instance, while getLogger builds a
 * new one on each call.
 */
package com.landaren.sdk.combo.log

object LoggerFactory {

    private val DEFAULT_LOGGER = ComboLogger(
        "MHYCombo"
    )

    @JvmStatic
    fun default(): ILogger {
        return DEFAULT_LOGGER
    }

    fun getLogger(tag: String): ILogger {
        return ComboLogger(tag)
    }

}
