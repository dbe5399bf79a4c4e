/*
 * Merges incoming data into the report parameters, posts them to the antiAddiction endpoint and
 * takes the report interval from the reply. It then queues the next MSG_REPORT on the manager's
 * work handler unless the manager is stopped, so reports repeat until the server answers stop.
 */
package com.landaren.combo.account.antiaddiction

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.interf.IChannelModule
import org.json.JSONException
import org.json.JSONObject

class AntiIndulgenceReportCallback(
    private val params: HashMap<String, Any?>,
    private val manager: AntiIndulgenceManager,
    private val accountModule: IChannelModule
) : ICNChannelModule.IAntiAddictionCallback {

    /**
     * Keys from json overwrite matching keys in params, and other keys stay.
     */
    override fun onSuccess(json: JSONObject) {
        ComboLog.d("onSuccess thread:${Thread.currentThread()}")
        json.keys().forEach { key ->
            params[key] = json[key]
        }
        report()
    }

    private fun report() {
        val response = ComboNetClient.default().requestWithUrlId("antiAddiction")
            .withRequestConfig(
                ReportResultConfig(params)
            )
            .executeCall(Map::class.java)
        // Set before the reply is checked, so failed or empty replies still count as sends.
        manager.lastSendTime = System.currentTimeMillis()
        ComboLog.d("防沉迷上报结果：$response")
        if (response != null) {
            try {
                if (response.isSuccess) {
                    val json = JSONObject(response.data as Map<*, *>)
                    if (!json.optBoolean("stop")) {
                        // Runs only when the channel gives no interval of its own; accountModule
                        // must be an ICNChannelModule for this cast.
                        if ((accountModule as ICNChannelModule).antiAddictionIntervalTime() <= 0) {
                            val time = json.optInt("interval")
                            // The interval is taken as seconds: 120 gives 120000 ms, while 60 or
                            // less, or a missing value, gives DEFAULT_TIME.
                            manager.time = if (time > 60) time * 1000L else AntiIndulgenceManager.DEFAULT_TIME
                        }
                    } else {
                        ComboLog.d("服务端要求停止上报")
                        // Returning skips the rescheduling below, which ends the report loop.
                        return
                    }
                    ComboLog.d("start report finish :${manager.time}")
                }
            } catch (e: JSONException) {
                ComboLog.e("上报接口请求失败，解析出错", e)
            }
        }
        // schedules the next report
        if (!manager.isStop) manager.workHandler?.sendEmptyMessageDelayed(
            AntiIndulgenceManager.MSG_REPORT,
            manager.time
        )
    }

    /**
     * The error is ignored, and the next report is queued with the current interval.
     */
    override fun onFailed(errorCode: Int, e: Exception) {
        ComboLog.d("onFailed thread:${Thread.currentThread()}")
        if (!manager.isStop) manager.workHandler?.sendEmptyMessageDelayed(
            AntiIndulgenceManager.MSG_REPORT,
            manager.time
        )
    }

}
