/*
 * Resolves a host name through an HTTP DNS service and turns the reply into InetAddress values for
 * the resolver chain. Subclasses supply the query URL and parse the response body. resolve sends a
 * GET on a shared OkHttp client and blocks on a CompletableFuture until the callback completes it.
 * A null result or a thrown exception sends the request on through chain.proceed(). When
 * chain.isMob() is true, requests and failures are recorded through H5LogProxy.
 */
package com.landaren.combo.dns.base.resolver.http

import android.os.Build
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dns.base.chain.IResolveChain
import com.landaren.combo.dns.base.resolver.IComboDnsResolver
import com.landaren.combo.trace.H5LogProxy
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class AbstractHttpDnsResolver : IComboDnsResolver {


    companion object {
        @JvmStatic
        private val okHttpClient by lazy {
            OkHttpClient.Builder()
                .callTimeout(5, TimeUnit.SECONDS)
                .build()
        }
    }

    /**
     * Must return a complete URL; resolve passes it unchanged to Request.Builder.url.
     */
    abstract fun createRequestUrl(host: String): String

    /**
     * dnsServer回包解密方法
     */
    abstract fun decodeIp(data: String): List<String>

    final override fun resolve(chain: IResolveChain): List<InetAddress> {
        val isMobClient = chain.isMob()

        // CompletableFuture needs API 24, so older devices skip the HTTP lookup and go straight to
        // the next resolver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A list completes it on a successful reply and null on every failure path; the
            // calling thread blocks on get() below.
            val future = CompletableFuture<List<InetAddress>?>()
            if (isMobClient) {
                H5LogProxy.recordEvent(mapOf("event_name" to "dns_request", "server_host" to chain.request()))
            }
            val request: Request =
                Request.Builder().url(createRequestUrl(chain.request())).get().build()
            try {
                // Filled on OkHttp's callback thread and read only after the future completes,
                // which orders these writes before the read.
                val list = mutableListOf<InetAddress>()
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (isMobClient) {
                            H5LogProxy.recordEvent(
                                mapOf(
                                    "event_name" to "dns_request_failed",
                                    "request_failed" to e.message
                                )
                            )
                        }
                        future.complete(null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.isSuccessful) {
                                response.body?.string()?.let { string ->
                                    val clientIpList = decodeIp(string)
                                    // An empty parse result is only logged, and the empty list is
                                    // still returned from resolve, so the chain does not proceed.
                                    if (clientIpList.isEmpty() && isMobClient) {
                                        H5LogProxy.recordEvent(
                                            mapOf(
                                                "event_name" to "dns_request_failed",
                                                "request_failed" to string,
                                                "server_failed" to "${response.code}[${response.message}]"
                                            )
                                        )
                                    }

                                    LogUtils.d("${chain.request()}: $clientIpList")
                                    // getByName parses a literal IP without a network lookup; a
                                    // string that is not an address may throw, which is caught
                                    // below and completes the future with null.
                                    list.addAll(clientIpList.map {
                                        InetAddress.getByName(it)
                                    })
                                }
                                future.complete(list)
                            } else {
                                if (isMobClient) {
                                    H5LogProxy.recordEvent(
                                        mapOf(
                                            "event_name" to "dns_request_failed",
                                            "request_failed" to response.body?.string(),
                                            "server_failed" to "${response.code}[${response.message}]"
                                        )
                                    )
                                }
                                future.complete(null)
                            }
                        } catch (e: Exception) {
                            // This event is recorded whether or not isMob is set.
                            H5LogProxy.recordEvent(
                                mapOf(
                                    "event_name" to "dns_request_failed",
                                    "request_failed" to e.message
                                )
                            )
                            future.complete(null)
                        }
                    }
                })
                // A failed request (null) hands the host on to the next resolver in the chain.
                return future.get() ?: chain.proceed()
            } catch (e: Exception) {
                if (isMobClient) {
                    H5LogProxy.recordEvent(
                        mapOf(
                            "event_name" to "dns_request_failed",
                            "request_failed" to e.message
                        )
                    )
                }
                LogUtils.d(e.message)
                return chain.proceed()
            }
        }
        return chain.proceed()
    }


}
