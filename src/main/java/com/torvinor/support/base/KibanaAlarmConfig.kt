/*
 * Decides whether a network result should be reported, using the "network_report_config" entry
 * from BaseInfo's config. The entry is turned back into JSON text and parsed. It must have enable
 * set to 1; then the URL is checked against ignored path fragments and the HTTP code against
 * ignored status codes. A missing key, an empty URL or any parse error gives false.
 */
package com.torvinor.support.base

import android.text.TextUtils
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject

object KibanaAlarmConfig {

    fun needReport(httpCode: Int?, url: String?): Boolean {
        val key = "network_report_config"
        if (!BaseInfo.getInstance().getConfig().containsKey(key)) {
            return false
        }
        if (TextUtils.isEmpty(url)) {
            return false
        }
        return try {
            val configJson = BaseInfo.getInstance().getConfig()[key]
            val config = GsonUtils.toString(configJson)
            val json = JSONObject(config)
            // A missing enable field reads as -1, so reporting stays off unless the value is
            // exactly 1.
            val enable = json.optInt("enable", -1) == 1
            if (!enable) {
                return false
            }
            val ignoreUrlsText = json.optString("url_paths")
            val ignoreUrls = GsonUtils.toList(ignoreUrlsText, String::class.java)
            // The match is by substring, so an ignored entry "/log" also skips a URL such as
            // ".../log/upload".
            ignoreUrls.forEach {
                if (url?.contains(it) == true) {
                    return false
                }
            }
            val ignoreCodeText = json.optString("status_codes")
            val ignoreCode = GsonUtils.toList(ignoreCodeText, Int::class.java)
            // Once the URL passes, the result is reported unless its code is in the ignored list.
            !ignoreCode.contains(httpCode)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
