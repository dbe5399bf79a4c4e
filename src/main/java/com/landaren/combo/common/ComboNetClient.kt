package com.landaren.combo.common

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The combo server's client: each request names its API by an id, posts its config's params as
 * JSON (with the app, channel and device, and the signed-in user's open id and combo token) to the
 * environment's api_sdk_domain, and reads the answer {"retcode","message","data"}.
 */
class ComboNetClient private constructor() {

    /** The body of one request. */
    open class RequestConfig(val params: Map<String, Any?>)

    /**
     * A non-zero retcode is still a read answer and comes back as a response; only an unreadable
     * answer makes executeCall return null.
     */
    class ComboResponse<T>(val retcode: Int, val message: String?, val data: T?) {
        val isSuccess: Boolean
            get() = retcode == 0

        override fun toString() = "ComboResponse(retcode=$retcode, message=$message, data=$data)"
    }

    /**
     * Holds one request. Without withRequestConfig the body carries only the app, channel, device
     * and user fields added below.
     */
    inner class Call(private val urlId: String) {
        private var config = RequestConfig(emptyMap())

        fun withRequestConfig(config: RequestConfig) = apply { this.config = config }

        /**
         * Runs the request on the calling thread; null when no answer could be read (no
         * connection, an HTTP error, a body that is no answer).
         */
        fun <T> executeCall(cls: Class<T>): ComboResponse<T>? {
            // These keys are put after the config's params, so they overwrite any param with the
            // same name.
            val body = JSONObject(config.params)
                .put("app_id", SDKInfo.envInfo.appId)
                .put("channel_id", SDKInfo.channelId)
                .put("device", SDKInfo.deviceId())
            // With no signed-in user, the body has no open_id or combo_token keys at all.
            SDKData.getInstance().userData?.let { user ->
                body.put("open_id", user.openId).put("combo_token", user.getDataByKey<String>("combo_token"))
            }
            // An id missing from paths is used as the path itself. For example, "combo/x" is
            // posted to api_sdk_domain + "combo/x".
            val url = ConfigCenter.currentConfig().apiSDKDomain + (paths[urlId] ?: urlId)
            val request = Request.Builder().url(url)
                .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
            return try {
                OkhttpHelper.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        ComboLog.w("$urlId: HTTP ${response.code}")
                        return null
                    }
                    // An empty body gives a null answer, and a missing retcode fails below. Both
                    // throw, end in the catch and return null.
                    val answer = gson.fromJson(response.body?.string(), JsonObject::class.java)
                    // A JSON null data is treated like an absent one, so data is null rather than
                    // a parse of null.
                    val data = answer.get("data")?.takeUnless { it.isJsonNull }
                    ComboResponse(answer.get("retcode").asInt, answer.get("message")?.asString, data?.let { gson.fromJson(it, cls) })
                }
            } catch (e: Exception) {
                ComboLog.w("$urlId failed", e)
                null
            }
        }
    }

    fun requestWithUrlId(id: String) = Call(id)

    companion object {
        private val gson = Gson()
        // One shared client for the whole process; default() always returns this instance.
        private val default = ComboNetClient()

        /** The combo server's paths under api_sdk_domain, by URL id. */
        private val paths = mapOf(
            "initConfig" to "combo/init/config",
            "comboLogin" to "combo/login",
            "createOrder" to "combo/order/create",
            "goodsList" to "combo/goods/list",
            "productList" to "combo/product/list",
            "priceTier" to "combo/price_tier",
            "deviceLimit" to "combo/device/limit",
            "antiAddiction" to "combo/anti_addiction/report"
        )

        fun default() = default
    }
}
