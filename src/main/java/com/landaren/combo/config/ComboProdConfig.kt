/*
 * Keeps the product config as three states. load resets to LOADING with an empty map, waits on the
 * main looper, fetches on a fresh single-thread executor, then posts the result to deliver.
 * deliver settles the state and flushes the waiting callbacks. registerConfigReadyCallback queues
 * a callback while loading and otherwise answers from the settled state. After a failure,
 * getConfig stays an empty map, just as it is before the answer.
 */
package com.landaren.combo.config

import android.os.Handler
import android.os.Looper
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.info.SDKInfo
import com.torvinor.framework.utils.ComboLog
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The product config: switches and values the config server gives this app and channel. It is
 * fetched once, a moment after the start, off the app's launch; every callback runs on the main
 * thread, and one registered after the answer is called at once.
 */
class ComboProdConfig {

    interface IConfigReadyCallback {
        fun onConfigReady() {}

        fun whenReady(config: Map<String, Any?>) {}

        fun whenFail(config: Map<String, Any?>) {}
    }

    private enum class State { LOADING, READY, FAILED }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val callbacks = mutableListOf<IConfigReadyCallback>()
    private var state = State.LOADING
    private var config: Map<String, Any?> = emptyMap()

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        when (state) {
            State.LOADING -> callbacks.add(callback)
            State.READY -> notifyReady(callback)
            State.FAILED -> callback.whenFail(config)
        }
    }

    fun getConfig(): Map<String, Any?> = config

    internal fun load() {
        state = State.LOADING
        config = emptyMap()
        // After the 1000 ms delay, the blocking HTTP call runs off the main thread, and only
        // deliver touches the state again.
        mainHandler.postDelayed({
            Executors.newSingleThreadExecutor().execute {
                val fetched = fetch()
                mainHandler.post { deliver(fetched) }
            }
        }, FETCH_DELAY_MS)
    }

    private fun fetch(): Map<String, Any?>? {
        val url = ConfigCenter.currentConfig().configDomain +
                "combo/config/product?app_id=${SDKInfo.envInfo.appId}&channel_id=${SDKInfo.channelId}"
        return try {
            OkhttpHelper.client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = JSONObject(response.body?.string() ?: "")
                // A non-2xx status, or a retcode that is not 0 or is missing (optInt gives -1),
                // fails. A body that is not JSON throws and is caught below as a failure too.
                if (!response.isSuccessful || body.optInt("retcode", -1) != 0) {
                    ComboLog.w("product config failed: ${response.code} $body")
                    return null
                }
                val data = body.optJSONObject("data") ?: JSONObject()
                // Each top-level key of data maps to its raw value. For example,
                // {"data":{"disable_uninstall_report":true}} gives disable_uninstall_report mapped
                // to true.
                data.keys().asSequence().associateWith { data.opt(it) }
            }
        } catch (e: Exception) {
            ComboLog.w("product config failed", e)
            null
        }
    }

    private fun deliver(fetched: Map<String, Any?>?) {
        state = if (fetched == null) State.FAILED else State.READY
        config = fetched ?: emptyMap()
        // The state is set before the list is copied and cleared, so a callback that registers
        // another during delivery gets an answer at once and is not left queued.
        val waiting = callbacks.toList()
        callbacks.clear()
        waiting.forEach { if (fetched == null) it.whenFail(config) else notifyReady(it) }
    }

    private fun notifyReady(callback: IConfigReadyCallback) {
        callback.onConfigReady()
        callback.whenReady(config)
    }

    companion object {
        const val FETCH_DELAY_MS = 1000L
    }
}
