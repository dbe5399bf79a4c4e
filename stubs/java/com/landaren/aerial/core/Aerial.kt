package com.landaren.aerial.core

import com.landaren.aerial.cn.OAIDHelper
import com.landaren.aerial.core.param.piece.LibVersionPiece

/**
 * Stand-in for the maker's attribution SDK core (ad attribution; not served here). It records and
 * prints what it is given: the start with its settings, provider values, and each report, to
 * which, once started, it adds its providers' values, the values set for them, its lib version and
 * the device's OAID (the SDK's CN part, OAIDHelper, started here). Nothing is sent anywhere.
 */
class Aerial {

    val reports = mutableListOf<Map<String, String>>()
    var config: AerialConfig? = null
        private set
    private val values = LinkedHashMap<String, String>()
    private var h5LogReporter: ((Map<String, Any?>) -> Unit)? = null

    fun setH5LogReporter(reporter: (Map<String, Any?>) -> Unit) {
        h5LogReporter = reporter
    }

    fun trackAttribution(tracker: (event: String, data: Any?) -> Unit) {
        println("[aerial] attribution tracker set")
    }

    fun init(config: AerialConfig) {
        this.config = config
        println("[aerial] init app ${config.sdkParam.appId}, area ${config.area}, env ${config.env}, " +
                "launch ${config.launchTraceId}, providers ${config.providers.map { it.key }}")
        OAIDHelper.init(config.context)
        h5LogReporter?.invoke(mapOf("module" to "aerial", "event" to "init_finish"))
        config.listeners.forEach { it.onInitFinish() }
    }

    fun disable() {
        config = null
        println("[aerial] disabled")
    }

    fun updateProviderValue(key: String, value: String) {
        values[key] = value
        println("[aerial] provider $key = $value")
    }

    fun updateProviderValueInWhiteList(key: String, value: String) {
        values[key] = value
        println("[aerial] white list $key = $value")
    }

    fun reportAttribution(params: Map<String, String>) {
        val config = config
        val report = if (config == null) params else extras(config) + params
        synchronized(reports) {
            reports.add(report)
        }
        println("[aerial] report ${if (config == null) "(not started) " else ""}$report")
    }

    private fun extras(config: AerialConfig): Map<String, String> {
        val extras = LinkedHashMap<String, String>()
        config.providers.forEach { provider -> provider.getValue()?.let { extras[provider.key] = it } }
        extras.putAll(values)
        val piece = LibVersionPiece()
        extras[piece.name] = piece.doCollect(config.context)
        OAIDHelper.getOAID()?.let { extras["oaid"] = it }
        return extras
    }
}
