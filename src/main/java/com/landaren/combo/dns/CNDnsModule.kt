/*
 * Sets up HTTP DNS lookup from the production config. When the config reports ready with
 * httpdns_enable set, it reads the cache lifetime, builds a single IDns and returns it from
 * getInstance. A test IP string set through the dispatcher reaches the resolver only if it arrives
 * before that build. The dispatcher also returns the current switch and lifetime as JSON.
 */
package com.landaren.combo.dns

import android.app.Application
import android.content.Context
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.dns.base.ComboHttpDns
import com.landaren.combo.dns.resolver.AliDnsResolver
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IDns
import com.landaren.combo.interf.IDnsModuleInternal
import org.json.JSONObject

/**
 * desc   : cn httpdns 模块
 */
object CNDnsModule : IDnsModuleInternal {

    const val SET_HTTP_DNS = "httpdns_ip"
    const val GET_HTTP_DNS_CONFIG = "get_httpdns_config"

    private var enableHttpDns = false
    private var testDns: String? = null
    private var instance: IDns? = null
    /**
     * Cache lifetime in seconds. It stays 180 unless the config gives a value that parses, and
     * buildInstance converts it to milliseconds.
     */
    private var ttl = 180

    fun setDnsIpTest(params: String) {
        testDns = params
    }

    /**
     * Ignores params and reports the current state. Before the config is ready it reports false
     * and 180.
     */
    fun getHttpDnsConfig(params: String): String {
        return JSONObject().apply {
            put("httpdns_enable", enableHttpDns)
            put("httpdns_cache_expire_time", ttl)
            put("httpdns_env", "cn")
        }.toString()
    }

    override fun init(context: Application) {
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any?>) {
                // toString turns a missing key into "null", so only a value that prints as "true"
                // turns lookup on.
                if (config["httpdns_enable"].toString() == "true") {
                    enableHttpDns = true
                    config["httpdns_cache_expire_time"]?.let {
                        try {
                            // Parsing through Double turns "300.0" into 300. A value that fails to
                            // parse keeps the previous ttl and is only logged.
                            ttl = it.toString().toDouble().toInt()
                        } catch (e: Exception) {
                            LogUtils.d(e.message)
                        }
                    }
                    // Built after ttl is set so the builder gets the configured value. Until this
                    // runs, or if config loading fails, getInstance returns null.
                    instance = buildInstance(context)
                }
            }

            override fun whenFail(config: Map<String, Any?>) {}
        })
    }

    override fun getInstance(): IDns? = instance

    private fun buildInstance(context: Context): IDns {
        return ComboHttpDns.Builder()
            .ttl(ttl * 1000L)
            .registerResolver(AliDnsResolver(testDns))
            .build(context)
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                SET_HTTP_DNS -> {
                    setDnsIpTest(params ?: "")
                    return
                }
            }
            // An unknown name gets a -10 reply only when the caller passed a callback index of
            // zero or more.
            if (index >= 0) {
                DefaultInvokeCallback(index, "", "").callback(-10, "no such method: $functionName found in combo.")
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                GET_HTTP_DNS_CONFIG -> getHttpDnsConfig(params ?: "")
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
            }
        }
    }

}
