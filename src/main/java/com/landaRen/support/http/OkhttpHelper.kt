package com.landaRen.support.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * The SDK's HTTP client. While the net module has HTTP DNS on, host names are resolved through
 * it, and through the system when it has no answer.
 */
object OkhttpHelper {

    private val httpDns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> =
            ComboInternal.dnsInternal()?.getInstance()?.lookup(hostname, true).orEmpty()
                .ifEmpty { Dns.SYSTEM.lookup(hostname) }
    }

    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(httpDns)
            .connectTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Posts a JSON body and answers the reply's body, or null when the request failed.
     */
    @JvmStatic
    fun postSync(url: String, body: String, headers: Map<String, String>): String? {
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null.also {
                    LogUtils.w("post $url: ${response.code}")
                }
            }
        } catch (e: Exception) {
            LogUtils.w("post $url failed", e)
            null
        }
    }

    /**
     * Posts params, as a JSON object (or a form when form is true), and answers through callback
     * on the main thread.
     */
    @JvmStatic
    fun <T> post(url: String, params: Map<String, Any>, headers: Map<String, String>, callback: Callback<T>, form: Boolean) {
        val body = if (form) FormBody.Builder().apply { params.forEach { (name, value) -> add(name, value.toString()) } }.build()
        else JSONObject(params).toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).post(body).apply { headers.forEach { (name, value) -> header(name, value) } }.build()
        // Every callback is posted here, because OkHttp calls back on its own thread.
        val main = Handler(Looper.getMainLooper())
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onFailure(-1, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on OkHttp's thread and closed before posting. code and
                // isSuccessful stay readable after that.
                val text = response.use { it.body?.string() }
                main.post {
                    // A 2xx body that cannot be parsed as T gives failure -1. A non-2xx reply
                    // gives its status, with the body text as the message.
                    val data = if (response.isSuccessful) runCatching { parse(text, callback) } else null
                    when {
                        data == null -> callback.onFailure(response.code, text)
                        data.isSuccess -> callback.onSuccess(data.getOrNull())
                        else -> callback.onFailure(-1, text)
                    }
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(text: String?, callback: Callback<T>): T? {
        // Only a class that implements Callback<X> directly names X. A subclass of such a class
        // finds none, so the text is returned as a String with an unchecked cast.
        val type = callback.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>()
            .firstOrNull { it.rawType == Callback::class.java }?.actualTypeArguments?.get(0) ?: String::class.java
        return if (type == String::class.java) text as T? else Gson().fromJson<T>(text, type)
    }
}
