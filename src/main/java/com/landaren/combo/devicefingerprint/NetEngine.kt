/*
 * Sends JSON requests to a host chosen by the mutable env setting and turns the "data" field of
 * each reply into a typed result through a caller-supplied converter. For each call, the converter
 * first serializes the parameters. host() then joins the environment's base URL with the path. The
 * single lazily built OkHttpClient runs the request, either blocking in syncPostRequest or
 * enqueued through realCall. Non-200 codes, unreadable bodies, and JSON or conversion errors are
 * reported through CommonCallback.onFailure rather than thrown.
 */
package com.landaren.combo.devicefingerprint

import android.util.Log
import com.torvinor.support.config.ConfigCenter
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject

/**
 * 基于okhttp的网络请求，环境可以手动修改。目前头部仅仅拼了Content-Type
 */
object NetEngine {

    private const val DEV_HOST = "https://dev-data.example"

    private const val PTS_HOST = "https://pts-data.example"

    private const val PRE_HOST = "https://pre-data.example"

    /**
     * The data domain (data_report_domain) of the SDK's current environment, from
     * server_env_config.json.
     */
    private val RELEASE_HOST: String
        get() = ConfigCenter.currentConfig().dataReportDomain.trimEnd('/')

    /**
     * This runs on every request, so assigning env affects only requests built afterwards. RELEASE
     * rereads ConfigCenter each time and drops trailing slashes, so a path starting with '/'
     * yields a single slash.
     */
    private fun host(): String {
        return when (env) {
            Env.DEV -> {
                DEV_HOST
            }
            Env.PTS -> {
                PTS_HOST
            }
            Env.PRE -> {
                PRE_HOST
            }
            Env.RELEASE -> {
                RELEASE_HOST
            }
        }
    }

    /**
     * Defaults to DEV and is read without synchronization whenever a request is built.
     */
    var env: Env = Env.DEV

    /**
     * Built on first use and shared by all requests, so they reuse one connection pool. Reads and
     * writes time out after 30 seconds, while the connect timeout keeps OkHttp's default.
     */
    private val client by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            Log.d("fingerprint", it)
        })
        // BODY level writes headers and full request and response bodies to Logcat under the tag
        // "fingerprint".
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * For enqueued requests, both methods run on an OkHttp worker thread, not the thread that
     * started the request.
     */
    interface CommonCallback<T> {
        fun onFailure(exception: Exception)
        fun onSuccess(response: T)
    }

    /**
     * Lets callers implement only onSuccess; failures are just printed.
     */
    abstract class DefaultCommonCallback<T>: CommonCallback<T> {
        override fun onFailure(exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * requestToString produces the POST body. stringToResponse receives only the reply's "data"
     * field as text, so a body of {"data":{"id":1}} reaches it as {"id":1}.
     */
    interface IConverter<T, R> {
        fun requestToString(request: T): String

        @Throws(RuntimeException::class, JSONException::class)
        fun stringToResponse(response: String): R
    }

    /**
     * Blocks the calling thread until the reply is handled, so on Android it must not run on the
     * main thread. The callback runs on the caller's thread before this returns.
     */
    @Throws(IOException::class)
    fun <T, R> syncPostRequest(
        path: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val body = converter.requestToString(requestParams).toRequestBody()
        val request = Request.Builder().url("${host()}${path}")
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()
        // Network and timeout failures go to onFailure instead of propagating.
        val response = try {
            client.newCall(request).execute()
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }

        // Any code other than exactly 200, including other 2xx codes such as 204, counts as
        // failure. Closing releases the connection, since this body is never read.
        if(response.code != HttpURLConnection.HTTP_OK){
            response.close()
            callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
            return
        }

        // string() reads the body fully and closes it; it can be read only once. A connection
        // lost while reading goes to the callback too.
        val result = try {
            response.body?.string()
        } catch (e: IOException) {
            callback.onFailure(e)
            return
        }

        if (result == null) {
            callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
            return
        } else {
            try {
                // A body that is not a JSON object throws JSONException here. A missing "data" key
                // still reaches the converter as optString's default, and the converter decides
                // how to handle it.
                val rspJsonObject = JSONObject(result)
                val data = rspJsonObject.optString("data")
                val rspBean = converter.stringToResponse(data)
                // An exception thrown by onSuccess itself is also caught below and reported to
                // onFailure.
                callback.onSuccess(rspBean)
                return
            } catch (e: Exception) {
                callback.onFailure(e)
                return
            }
        }


    }

    /**
     * Asynchronous form of syncPostRequest: it returns at once, and the reply goes through the
     * same checks on an OkHttp thread.
     */
    fun <T, R> beginPostRequest(
        path: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val body = converter.requestToString(requestParams).toRequestBody()
        val request = Request.Builder().url("${host()}${path}")
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()

        realCall(request, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if(response.code != HttpURLConnection.HTTP_OK){
                    response.close()
                    callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                    return
                }
                val result = try {
                    response.body?.string()
                } catch (e: IOException) {
                    callback.onFailure(e)
                    return
                }

                if (result == null) {
                    callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                } else {
                    try {
                        val rspJsonObject = JSONObject(result)
                        val data = rspJsonObject.optString("data")
                        val rspBean = converter.stringToResponse(data)
                        callback.onSuccess(rspBean)
                    } catch (e: Exception) {
                        callback.onFailure(e)
                    }
                }
            }
        })
    }

    /**
     * Issues a GET to host() plus path with no body, handling the reply the same way as
     * beginPostRequest.
     */
    fun <T, R> beginGetRequest(
        path: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val request = Request.Builder().url("${host()}${path}")
            .get()
            .addHeader("Content-Type", "application/json")
            .build()

        realCall(request, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if(response.code != HttpURLConnection.HTTP_OK){
                    response.close()
                    callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                    return
                }
                val result = try {
                    response.body?.string()
                } catch (e: IOException) {
                    callback.onFailure(e)
                    return
                }

                if (result == null) {
                    callback.onFailure(IOException("http request ${request.url} has response code :${response.code}"))
                } else {
                    try {
                        val rspJsonObject = JSONObject(result)
                        val data = rspJsonObject.optString("data")
                        val rspBean = converter.stringToResponse(data)
                        callback.onSuccess(rspBean)
                    } catch (e: Exception) {
                        callback.onFailure(e)
                    }
                }
            }
        })
    }

    /**
     * enqueue runs the call on OkHttp's dispatcher and invokes one of the callback's two methods
     * when the call completes or fails.
     */
    private fun realCall(request: Request, callback: Callback) {
        client.newCall(request).enqueue(callback)
    }
}
