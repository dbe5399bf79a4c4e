/*
 * Downloads a URL to a file path, checks the file's MD5 and delivers the result on the main
 * thread. Each start call first runs on a dedicated background HandlerThread. There, an existing
 * file whose MD5 matches counts as success at once, and any other existing file is deleted. The
 * request then runs asynchronously through one shared OkHttp client. Every path ends in back,
 * which posts the callback to the main looper with the md5 string the caller passed in. Failures
 * are logged and sent to KibanaDataReport. One shared instance is exposed as instance, held in the
 * nested DownloadHolder object.
 */
package com.torvinor.support.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.landaRen.support.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.TimeUnit

class DownloadHelper private constructor() {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread finishes the
     * work.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    val mOkHttpClient: OkHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(40, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val md5Handler: Handler

    /**
     * A single thread runs the file checks and the hashing of existing files off the caller's
     * thread, and posted tasks run one at a time in order.
     */
    init {
        val thread = HandlerThread("sdk_download_md5")
        thread.start()
        md5Handler = Handler(thread.looper)
    }

    fun start(
        url: String, path: String, md5: String?,
        callback: (
            isSuccess: Boolean,
            md5: String?
        ) -> Unit
    ) {
        // The expected hash is lowercased with the default locale for comparison, but callbacks
        // still receive md5 as it was given.
        val expectedMd5 = md5?.lowercase(Locale.getDefault())
        val file = File(path)
        md5Handler.post(object : Runnable {
            override fun run() {

                if (file.exists()) {
                    // An existing file is reused only when a non-empty expected md5 matches; with
                    // a null or empty md5 the file is always deleted and downloaded again.
                    if (!TextUtils.isEmpty(expectedMd5) && getMd5(file) == expectedMd5) {
                        back(true, md5, callback)
                        return
                    } else {
                        file.delete()
                    }
                } else {
                    if (!file.parentFile.exists()) {
                        // Creates missing parent directories so that FileOutputStream can open the
                        // path later.
                        file.parentFile.mkdirs()
                    }
                }
                val request = Request.Builder().url(url).build()
                // enqueue hands the response to OkHttp's own threads, so the hashing after the
                // download does not run on md5Handler.
                mOkHttpClient.newCall(request)
                    .enqueue(object : Callback {

                        override fun onFailure(call: Call, e: IOException) {
                            kibanaReport("download file $url failed , path is $path,md5 is $expectedMd5,the exception is $e")
                            back(false, md5, callback)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // A non-200 response is reported, closed and answered as a failure.
                            if (response.code() != HttpURLConnection.HTTP_OK) {
                                kibanaReport("download file $url failed , path is $path,md5 is $expectedMd5,the code is ${response.code()} and the msg is ${response.message()}")
                                response.close()
                                back(false, md5, callback)
                                return
                            }
                            val buf = ByteArray(2048)
                            val inputStream = response.body()?.byteStream()
                            // A missing body fails without a report.
                            if (inputStream == null) {
                                back(false, md5, callback)
                                return
                            }
                            // A file that cannot be opened for writing is answered as a failure.
                            val outputStream = try {
                                FileOutputStream(file)
                            } catch (e: IOException) {
                                kibanaReport("save file io exception $e")
                                inputStream.close()
                                back(false, md5, callback)
                                return
                            }
                            try {
                                // Copies in 2048-byte chunks until read returns -1 at end of
                                // stream.
                                var len = inputStream.read(buf)
                                while (len != -1) {
                                    outputStream.write(buf, 0, len)
                                    len = inputStream.read(buf)
                                }
                                outputStream.flush()
                                outputStream.close()
                                inputStream.close()
                                // The streams are flushed and closed before hashing, so the hash
                                // covers the whole written file.
                                val downloadMd5 = getMd5(file)
                                if (downloadMd5 == expectedMd5) {
                                    back(true, md5, callback)
                                } else {
                                    kibanaReport("md5 is not right,url is $url,md5 is $expectedMd5,the download md5 is $downloadMd5,the path is $path")
                                    back(false, md5, callback)
                                }
                            } catch (e: IOException) {
                                kibanaReport("save file io exception $e")
                                // runCatching keeps a failing close from skipping the failure
                                // callback.
                                runCatching { outputStream.close() }
                                runCatching { inputStream.close() }
                                back(false, md5, callback)
                            }
                        }
                    })
            }
        })
    }

    private fun back(
        isSuccess: Boolean, md5: String?,
        callback: (
            isSuccess: Boolean,
            md5: String?
        ) -> Unit
    ) {
        // Posting keeps each callback on the main thread, wherever success or failure was decided.
        mMainHandler.post(object : Runnable {
            override fun run() {
                callback(isSuccess, md5)
            }
        })
    }

    private fun kibanaReport(msg: String) {
        LogUtils.d("kibanaReport :$msg")
        // Each message is sent as one map entry under the "DownloadHelper" key.
        KibanaDataReport.getInstance().report(hashMapOf("DownloadHelper" to msg))
    }

    object DownloadHolder {
        val holder = DownloadHelper()
    }

    companion object {
        val instance = DownloadHolder.holder
    }
}
