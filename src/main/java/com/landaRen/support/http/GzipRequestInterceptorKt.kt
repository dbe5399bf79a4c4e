package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Sends each request body gzipped (Content-Encoding: gzip), unless it has an encoding already.
 */
class GzipRequestInterceptorKt : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // A request with no body, or one already encoded, is sent unchanged, so nothing is gzipped
        // twice.
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request)
        }
        val gzipped = object : RequestBody() {
            override fun contentType(): MediaType? = body.contentType()

            // The length is unknown until the body is compressed, so it is sent chunked.
            override fun contentLength() = -1L

            override fun writeTo(sink: BufferedSink) {
                // use closes the gzip sink, which writes its trailer. Without that the server
                // would get a cut-off stream.
                GzipSink(sink).buffer().use { body.writeTo(it) }
            }
        }
        return chain.proceed(
            request.newBuilder().header("Content-Encoding", "gzip").method(request.method, gzipped).build()
        )
    }
}

object GzipRequestInterceptor {
    private val instance = GzipRequestInterceptorKt()

    @JvmStatic
    fun getInstance(): Interceptor = instance
}
