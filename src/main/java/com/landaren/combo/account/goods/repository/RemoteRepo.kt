/*
 * Fetches goods lists on one background thread, from either the combo server's goodsList API or a
 * per-app, per-currency JSON file on the CDN. It posts every result to the main thread through
 * RemoteRequestGoodsCallBack. The netError flag sets failures with no answer apart from the
 * server's refusal.
 */
package com.landaren.combo.account.goods.repository

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import java.util.concurrent.Executors
import okhttp3.Request

/**
 * The goods lists: the combo server's API, and the CDN's file of the app's goods in a currency.
 * Answers come on the main thread.
 */
object RemoteRepo {

    /**
     * A single thread, so requests from both sources run one after another in call order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    fun requestGoods(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: List<String>?,
        goodsTypeList: List<String>?,
        callback: RemoteRequestGoodsCallBack
    ) {
        val params = hashMapOf<String, Any?>(
            "auth_key" to authKey, "auth_key_version" to authKeyVersion, "currency" to currency,
            "goods_id_list" to goodsIdList, "goods_type_list" to goodsTypeList
        )
        executor.execute {
            val response = ComboNetClient.default().requestWithUrlId("goodsList")
                .withRequestConfig(ComboNetClient.RequestConfig(params)).executeCall(JsonObject::class.java)
            main.post {
                when {
                    // No response counts as a network error; a refused response carries the
                    // server's retcode and message with netError false.
                    response == null -> callback.onFailed(-1, "network error", true)
                    response.isSuccess -> callback.onSuccess(response.data)
                    else -> callback.onFailed(response.retcode, response.message, false)
                }
            }
        }
    }

    fun requestGoodsFromCDN(currency: String?, callback: RemoteRequestGoodsCallBack) {
        // cdnDomain is joined with no slash of its own: app a1 and currency USD give cdnDomain +
        // "combo/goods/a1_USD.json".
        val url = "${ConfigCenter.currentConfig().cdnDomain}combo/goods/${SDKInfo.envInfo.appId}_$currency.json"
        executor.execute {
            // An HTTP error, a failed call, or a body that Gson cannot read or that is null all
            // end as null data.
            val data = try {
                OkhttpHelper.client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (response.isSuccessful) Gson().fromJson(response.body?.string(), JsonObject::class.java) else null
                }
            } catch (e: Exception) {
                null
            }
            // The CDN gives no server code, so any failure is -1 with netError true.
            main.post { if (data != null) callback.onSuccess(data) else callback.onFailed(-1, "cdn request failed", true) }
        }
    }
}
