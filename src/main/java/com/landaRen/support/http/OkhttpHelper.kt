package com.landaRen.support.http

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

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
}
