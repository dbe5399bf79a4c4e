package com.landaren.combo.account

import org.json.JSONObject

/**
 * What a CN channel adds: the data of its anti-addiction check, which the play-time report carries.
 */
interface ICNChannelModule {

    interface IAntiAddictionCallback {
        fun onSuccess(json: JSONObject)

        fun onFailed(errorCode: Int, e: Exception)
    }

    /**
     * The result arrives only through the callback. An empty JSONObject passed to onSuccess still
     * counts as a successful check.
     */
    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    /** The channel's own report interval in seconds; 0 or less takes the server's. */
    fun antiAddictionIntervalTime(): Int
}
