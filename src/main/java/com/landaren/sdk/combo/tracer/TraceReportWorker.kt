/*
 * Sends stored trace events to the report server in batches of up to 100, on its own
 * HandlerThread. start() posts a REPORT message ten seconds ahead; report() then reads, decrypts
 * and sends a batch and schedules itself again. The loop keeps running while batches are found,
 * stops at the first empty read, and resumes only when start() is called again. Each batch goes
 * out as a JSON array signed with HMAC-SHA1 over selected headers, and rows are deleted only after
 * the server answers with code 0, so an unconfirmed batch is read again on the next round.
 */
package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.MD5Utils
import com.landaren.sdk.combo.log.ILogger
import com.landaren.sdk.combo.log.LoggerFactory
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TraceReportWorker {
    private val logger: ILogger = LoggerFactory.default()
    private const val REPORT = 1
    private val sHandler: Handler
    /** The game's signing key, a setting of its runtime_config.json ("trace_report_secret"). */
    private val secretKey: String
        get() = ConfigCenter.runtimeConfig().config.optString("trace_report_secret")


    /**
     * This block runs on the first access to the object, which is why calling the empty init() is
     * enough to start the report thread.
     */
    init {
        val thread = HandlerThread("report-thread")
        thread.start()
        sHandler = object : Handler(thread.looper) {

            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    /**
     * on the report thread call
     */

    internal fun report() {
        val events =
            TraceEventDao.queryCountEvents(100)

        if (events.isEmpty()) return

        val reportEntities =
            events.map {
                JSONObject(AESUtils.decrypt(it)).apply {
                    //AES解码
                    this.getJSONObject("uploadContent").optJSONObject("deviceInfo")?.apply {
                        // optJSONObject gives null when deviceInfo is absent, so deviceId is
                        // filled in at send time only for events that carry a deviceInfo object.
                        this.put("deviceId", SDKInfo.deviceId())
                    }
                }
            }
        reportInternal(JSONArray(reportEntities))
        scheduleNext()
    }

    fun init() {}

    private fun scheduleNext() {
        val message = Message.obtain()
        message.what = REPORT
        sHandler.sendMessageDelayed(message, 10 * 1000)
    }

    fun start() {
        // A pending REPORT means a loop is already scheduled; returning here keeps a single
        // message in the queue instead of starting a second loop.
        if (sHandler.hasMessages(REPORT)) {
            return
        }
        scheduleNext()
    }

    private fun reportInternal(reportEntities: JSONArray) {
        val length = reportEntities.length()
        val jsonString = reportEntities.toString()
        val md5Text = MD5Utils.toMD5(jsonString)
        val headMap = mutableMapOf<String, String>().apply {
            put("cms-signature", "hmac-sha1")
            put("CONTENT-TYPE", "application/json; charset=utf-8")
            put("CONTENT-MD5", md5Text)
            // Seconds since the epoch, and the same value goes into the signed text below.
            put("DATE", (System.currentTimeMillis() / 1000).toString())
        }
        // The signed text is POST followed by CONTENT-MD5, CONTENT-TYPE, DATE and cms-signature,
        // one per line in that order; changing any of these values or their order changes the
        // signature.
        val signedFields = (headMap["CONTENT-MD5"] + "\n" + headMap["CONTENT-TYPE"] + "\n" + headMap["DATE"] + "\n" + headMap["cms-signature"])
        val readyToSign = "POST\n$signedFields"
        // sha1 returns an empty string when the MAC cannot be built, and the request is still sent
        // with that value.
        val realSign = sha1(readyToSign, secretKey)
        headMap["Authorization"] = realSign
        val result = OkhttpHelper.postSync(traceUrl(), jsonString, headMap)
        logger.d("http result:$result")
        if (TextUtils.isEmpty(result)) return

        try {
            val jsonObject = JSONObject(result)
            val code = jsonObject.getInt("code")

            if (code == 0) {
                // length is the number of events in this batch, so that many rows are deleted; a
                // non-zero code, a missing code or an unparsable body leaves the rows in place for
                // the next round.
                reportSucceed(length)
            }
        } catch (e: JSONException) {
            //do nothing
        }

    }

    private fun reportSucceed(reportCounts: Int) {

        TraceEventDao.deleteOldestEvents(reportCounts)
    }

    /**
     * 计算sha1
     *
     * @param data 需要计算的明文
     * @param key  密钥
     */
    private fun sha1(data: String, key: String): String {
        logger.d(
            "sha1 :\n" +
                    data
        )
        try {
            //根据给定的字节数组构造一个密钥
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            //生成一个指定 Mac 算法 的 Mac 对象
            val mac = Mac.getInstance("HmacSHA1")
            //用给定密钥初始化 Mac 对象
            mac.init(signingKey)
            //完成 Mac 操作
            val rawHmac = mac.doFinal(data.toByteArray())
            // HMAC-SHA1 yields 20 bytes, so the hex result is 40 characters.
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }

        return ""
    }

    private fun byte2hex(bytes: ByteArray?): String {
        val sb = StringBuilder()
        var hex: String
        var i = 0
        while (bytes != null && i < bytes.size) {
            // Masking with 0xFF maps negative bytes into 0..255: byte -1 gives ff, and byte 10
            // gives a, which is padded below to 0a.
            hex = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (hex.length == 1) {
                //1得到一位的进行补0操作
                sb.append("0")
            }
            sb.append(hex)
            i++
        }

        return sb.toString().lowercase()
    }

    private fun traceUrl(): String {
        val domain = ConfigCenter.currentConfig().dataReportDomain
        // The configured domain is joined to dataUpload directly, with no separator inserted.
        return "$domain" + "dataUpload"
    }
}
