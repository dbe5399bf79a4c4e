/*
 * Builds and caches Retrofit instances per base URL, all backed by one shared OkHttpClient whose
 * interceptors apply per-request timeouts, gzip and body logging. A request can carry
 * connect_timeout, read_timeout or write_timeout headers in seconds; the application interceptor
 * applies them and the network interceptor removes them before sending. addInterceptor rebuilds
 * the shared client and clears the cache so later services use it. The remaining setters store
 * user-facing error and notice strings in S.
 */
package com.landaRen.support.http

import android.text.TextUtils
import com.landaRen.support.constants.S
import com.landaRen.support.utils.LogUtils
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpUtilsKt {

    var fontsPath: String? = null
    private val mRetrofits = WeakHashMap<String, Retrofit>()
    /**
     * Default for each timeout, in seconds.
     */
    private const val TIME_OUT = 20

    private var httpLoggingInterceptor = HttpLoggingInterceptor { msg ->
        LogUtils.d("http message:$msg")
    }.apply { this.level = HttpLoggingInterceptor.Level.BODY }

    // Applies per-request timeouts taken from the custom timeout headers
    private val interceptor = Interceptor { chain ->
        val request = chain.request()
        var connectTimeOutHeader = request.header("connect_timeout")
        var readTimeOutHeader = request.header("read_timeout")
        var writeTimeOutHeader = request.header("write_timeout")
        // A header such as "5" gives a 5-second connect timeout; a missing or empty header falls
        // back to 20, and a non-numeric value throws NumberFormatException from parseInt.
        val connectTimeOut = if (TextUtils.isEmpty(connectTimeOutHeader)) TIME_OUT else Integer.parseInt(connectTimeOutHeader!!)
        val readTimeOut = if (TextUtils.isEmpty(readTimeOutHeader)) TIME_OUT else Integer.parseInt(readTimeOutHeader!!)
        val writeTimeOut = if (TextUtils.isEmpty(writeTimeOutHeader)) TIME_OUT else Integer.parseInt(writeTimeOutHeader!!)
        chain.withConnectTimeout(connectTimeOut, TimeUnit.SECONDS)
            .withReadTimeout(readTimeOut, TimeUnit.SECONDS)
            .withWriteTimeout(writeTimeOut, TimeUnit.SECONDS)
            .proceed(request)
    }

    // Strips the custom timeout headers before the request goes on the wire
    private val networkInterceptor = Interceptor { chain ->
        val request = chain.request()
        val builder = request.newBuilder()
        if (!TextUtils.isEmpty(request.header("connect_timeout"))) {
            builder.removeHeader("connect_timeout")
        }
        if (!TextUtils.isEmpty(request.header("read_timeout"))) {
            builder.removeHeader("read_timeout")
        }
        if (!TextUtils.isEmpty(request.header("write_timeout"))) {
            builder.removeHeader("write_timeout")
        }
        chain.proceed(builder.build())
    }

    /**
     * Application interceptors run in the order added, so the timeout headers are read first and
     * the logging interceptor still sees them; only the network interceptor strips them.
     */
    private var okHttpClient = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .addInterceptor(GzipRequestInterceptorKt())
        .addInterceptor(httpLoggingInterceptor)
        .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        .addNetworkInterceptor(networkInterceptor)
        .build()

    @JvmStatic
    fun <T> create(clazz: Class<T>, baseUrl: String): T {
        return create(baseUrl).create(clazz)
    }

    suspend fun <T> map(
        call: suspend CoroutineScope.() -> BaseResponse<T>
    ) : Result<T> =
        APIUtils.wrap(call)

    /**
     * Reuses the Retrofit stored for this exact baseUrl string, building one on the current
     * okHttpClient only on a miss.
     */
    private fun create(baseUrl: String): Retrofit {
        var retrofit = mRetrofits[baseUrl]
        if (retrofit == null) {
            retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            mRetrofits[baseUrl] = retrofit
        }
        return retrofit
    }

    @JvmStatic
    fun setNoticeWords(unknownHost: String?, timeOut: String?, loading: String?) {
        // Empty or null arguments leave the current text in S unchanged.
        if (!TextUtils.isEmpty(unknownHost)) {
            S.unknowHost = unknownHost
        }
        if (!TextUtils.isEmpty(timeOut)) {
            S.httpTimeOut = timeOut
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading
        }
    }

    @JvmStatic
    fun setTimeOutNotice(httpError429: String?, httpError4xx: String?, httpErrorServer5xx: String?) {
        S.httpError429 = httpError429
        // The 4xx and 5xx messages gain a "(%s)" slot so a status can be formatted in later; the
        // 429 text is stored as given.
        S.httpError4xx = "$httpError4xx(%s)"
        S.httpErrorServer5xx = "$httpErrorServer5xx(%s)"
    }

    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) {
        if (okHttpClient.interceptors.contains(interceptor)) return
        val builder = okHttpClient.newBuilder()
        // New interceptors are inserted just ahead of the logging interceptor, so logged requests
        // include their changes.
        val index = okHttpClient.interceptors.indexOf(httpLoggingInterceptor)
        builder.interceptors().add(
            index,
            interceptor
        )
        okHttpClient = builder.build()
        // The cached Retrofits hold the old client: later services are built on the new one.
        mRetrofits.clear()
        LogUtils.d("okHttpClient: ${okHttpClient.interceptors}")
    }
}
