/*
 * Writes debug lines to ComboLog, each prefixed with "AppsFlyer ".
 */
package com.landaren.combo.attribution.appsFlyer.utils

import com.torvinor.framework.utils.ComboLog

object AppsFlyerLogUtil {
    fun d(message: String) = ComboLog.d("AppsFlyer $message")
}
