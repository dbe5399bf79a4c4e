/*
 * Uploads queued analytics records from DbManagerV2 in batches on the handler's looper. start()
 * schedules a REPORT only when rows exist, spacing it at least DELAY_TIME after the last batch
 * that emptied the queue. handleMessage sends every queued row as one signed JSON POST, deletes
 * those rows on a code 0 reply and reschedules while rows remain; any other outcome keeps the rows
 * and retries after DELAY_TIME. isRunning and lastStopTime are volatile so other threads can read
 * the scheduling state.
 */
package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import org.json.JSONException
import org.json.JSONObject

class TimerHandler(looper: Looper) : Handler(looper) {

    /**
     * true while a report is scheduled
     */
    @Volatile
    var isRunning: Boolean = false

    /**
     * Time of the last batch that emptied the queue; zero until then, so the first start() uploads
     * immediately.
     */
    @Volatile
    private var lastStopTime: Long = 0

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            REPORT -> {
                var data = DbManagerV2.getInstance().queryDatas()
                if (data.isNullOrEmpty()) {
                    AnalysisLog.d("no data")
                } else {
                    var upload = ArrayList<Map<String, Any?>>()
                    for (nestUploadContent in data) {
                        val uploadContentJson = nestUploadContent.uploadContent
                        val uploadContent = GsonUtils.toBean(uploadContentJson, UploadContent::class.java)
                        uploadContent?.commonInfo?.deviceId = SDKInfo.deviceId()
                        val contentMap = nestUploadContent.toMap(AnalysisSDK.getInstance().context)
                        upload.add(contentMap)
                    }
                    val json = GsonUtils.toString(upload)
                    val md5 = MD5Utils.toMD5(json)
                    // CONTENT-MD5 is the MD5 of the exact JSON body, and DATE is epoch seconds,
                    // e.g. 12_345_678 ms becomes "12345".
                    val headers = mutableMapOf(
                        "cms-signature" to "hmac-sha1",
                        "CONTENT-TYPE" to "application/json; charset=utf-8",
                        "CONTENT-MD5" to md5,
                        "DATE" to (System.currentTimeMillis() / 1000).toString()
                    )
                    // The signed string joins method, MD5, content type, date and signature name
                    // with newlines, so these header values must not change after signing or the
                    // Authorization value no longer matches them.
                    val originStr =
                        "POST" + "\n" +
                                headers["CONTENT-MD5"] + "\n" +
                                headers["CONTENT-TYPE"] + "\n" +
                                headers["DATE"] + "\n" +
                                headers["cms-signature"]
                    val authorization = HMAC.sha1(originStr, "YOUR_HMAC_SECRET")
                    headers["Authorization"] = authorization
                    val result = OkhttpHelper.postSync(H.base + "dataUpload", json, headers)
                    AnalysisLog.d("http result:$result")
                    // An empty response counts as a failure: rows stay in the database and the
                    // whole batch is resent after DELAY_TIME.
                    if (TextUtils.isEmpty(result)) {   // if empty then reSend
                        sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                        isRunning = true
                    } else { // if success delete or retry
                        try {
                            // A body that is not a JSON object or lacks an integer "code" throws
                            // JSONException, handled below as a retry.
                            val res = JSONObject(result)
                            val code = res.getInt("code")
                            if (code == 0) {
                                // Deletes only the rows read for this batch, so rows queued during
                                // the upload remain and trigger another REPORT.
                                DbManagerV2.getInstance().delete(data)
                                val hasData = DbManagerV2.getInstance().hasData()
                                if (hasData) {
                                    sendEmptyMessageDelayed(
                                        REPORT,
                                        DELAY_TIME
                                    )
                                    isRunning = true
                                } else {
                                    lastStopTime = System.currentTimeMillis()
                                    isRunning = false
                                }
                            } else {
                                sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                                isRunning = true
                            }
                        } catch (e: JSONException) {
                            sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                            isRunning = true
                        }
                    }

                }
            }
        }
    }

    /**
     * Parses the input as a JSON array and re-serializes it with indentation; a non-array input
     * throws from asJsonArray.
     */
    fun toPrettyFormat(json: String): String {
        val parser = JsonParser()
        val jsonArray = parser.parse(json).asJsonArray
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(jsonArray)
    }

    /**
     * 只有有数据的时候 才启动计时任务
     */
    fun start() {
        val hasData = DbManagerV2.getInstance().hasData()
        if (hasData) {
            isRunning = true
            // Example: if the last batch finished 20 000 ms ago, the report is delayed by the
            // remaining 40 000 ms; after more than 60 000 ms it runs at once.
            val interval = System.currentTimeMillis() - lastStopTime
            AnalysisLog.d("result time : $interval")
            if (interval > DELAY_TIME) { // 超过一分钟立刻执行
                sendEmptyMessage(REPORT)
            } else { // 小于一分钟就延时剩下的时间执行
                sendEmptyMessageDelayed(REPORT, DELAY_TIME - interval)
            }
        }
    }

    companion object {
        const val REPORT = 1
        const val DELAY_TIME = 60 * 1000L
    }
}
