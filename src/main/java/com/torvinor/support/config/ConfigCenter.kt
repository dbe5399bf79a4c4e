/*
 * Loads environment entries from one JSON asset and runtime settings from another, then keeps one
 * entry selected as current. init must run first, because every other member reads the lateinit
 * fields it sets. setEnv later swaps the selection using the same lookup that callers can also
 * reach directly through loadConfig.
 */
package com.torvinor.support.config

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ConfigCenter {
    private var configs: List<EnvConfig> = listOf()
    private lateinit var currentConfig: EnvConfig
    private lateinit var runtimeConfig: RuntimeConfig
    private lateinit var applicationContext: Context

    fun init(context: Context) {
        // Set before any lookup, because loadConfig(0) below shows a toast on a miss, and that
        // toast needs this context.
        applicationContext = context
        configs = loadEnvConfiguration(context)
        runtimeConfig = loadRuntimeConfiguration(context)
        // Starts on the entry whose env is 0, or on the first entry if none matches.
        currentConfig = loadConfig(0)
    }

    private fun loadEnvConfiguration(context: Context): List<EnvConfig> {
        val data = context.assets.open("server_env_config.json").bufferedReader().use { it.readText() }
        return Gson().fromJson(data, object : TypeToken<List<EnvConfig>>() {}.type)
    }

    private fun loadRuntimeConfiguration(context: Context): RuntimeConfig {
        val data = context.assets.open("runtime_config.json").bufferedReader().use { it.readText() }
        return RuntimeConfig(data)
    }

    fun setEnv(env: Int) {
        currentConfig = loadConfig(env)
    }

    fun setEnv(env: Int, gameBiz: String) {
        currentConfig = loadConfig(env, gameBiz)
    }

    fun loadConfig(env: Int): EnvConfig {
        val config = configs.find { it.env == env }
        return if (config != null) {
            config
        } else {
            showErrorToast("cannot find env: $env in runtime configurations.")
            // The fallback is the first entry in file order, not env 0. For example, with envs [2,
            // 0], asking for 5 returns the env 2 entry. An empty list makes this throw.
            configs[0]
        }
    }

    fun loadConfig(env: Int, gameBiz: String): EnvConfig {
        // An empty biz matches on env alone.
        if (gameBiz == "") return loadConfig(env)

        val config = configs.find { it.env == env && it.gameBiz == gameBiz }
        return if (config != null){
            config
        } else {
            showErrorToast("cannot find env=$env && biz=$gameBiz in runtime configurations.")
            configs[0]
        }
    }

    fun currentConfig(): EnvConfig {
        return currentConfig
    }

    fun configurations(): List<EnvConfig> {
        return configs
    }

    fun runtimeConfig(): RuntimeConfig {
        return runtimeConfig
    }

    private fun showErrorToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
