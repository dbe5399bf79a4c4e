/*
 * Posts a parameter map through OkhttpHelper with an added "mdk: true" header; the caller's
 * callback receives the result.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper

object HttpUtils {
    fun <T> post(
        url: String,
        param: Map<String, Any>,
        callback: Callback<T>
    ) {
        val headers = hashMapOf(
            "mdk" to "true"
        )
        OkhttpHelper.post(url, param, headers, callback, false)
    }
}
