/*
 * Result callback for goods fetches, with a code and optional data on failure.
 */
package com.landaren.combo.account.goods

interface GoodsPlatformCallBack {
    fun onSuccess(data: Any?)
    fun onFailed(code: Int, message: String?, data: Any? = null)
}
