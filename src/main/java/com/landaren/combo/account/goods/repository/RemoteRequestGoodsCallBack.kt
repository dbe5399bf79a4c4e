package com.landaren.combo.account.goods.repository

import com.google.gson.JsonObject

/**
 * RemoteRepo calls both methods on the main thread.
 */
interface RemoteRequestGoodsCallBack {
    fun onSuccess(data: JsonObject?)

    /** netError: no answer came (no connection, an HTTP error), rather than the server's refusal. */
    fun onFailed(code: Int, message: String?, netError: Boolean)
}
