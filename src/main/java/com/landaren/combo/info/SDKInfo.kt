package com.landaren.combo.info

import android.content.Context
import com.google.gson.Gson
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig
import java.util.UUID

/**
 * What the SDK knows of this app and device: the environment from server_env_config.json and
 * the game's values from runtime_config.json.
 */
object SDKInfo {

    private const val PREFS = "combo_sdk_info"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * Read from ConfigCenter on each access; nothing is cached here.
     */
    val envInfo: EnvConfig
        get() = ConfigCenter.currentConfig()

    val channelId: Int
        get() = envInfo.channelId

    /**
     * The kind of client, as the combo server counts it: 2 is an Android phone.
     */
    val clientType: Int
        get() = ConfigCenter.runtimeConfig().config.optInt("client_type", 2)

    fun game(): String = ConfigCenter.runtimeConfig().config.optString("game")

    fun gameBiz(): String = envInfo.gameBiz

    /**
     * True for the games whose biz is nap (e.g. nap_cn).
     */
    fun isNap(): Boolean = gameBiz().startsWith("nap_")

    /**
     * Absent settings give the defaults of optInt and optBoolean, 0 and false, instead of
     * throwing.
     */
    fun subChannelId(): Int = ConfigCenter.runtimeConfig().config.optInt("sub_channel_id")

    fun isCloudSubChannel(): Boolean = ConfigCenter.runtimeConfig().config.optBoolean("cloud_sub_channel")

    /**
     * The player's own device when the game runs in the cloud, as the cloud host gives it
     * (runtime setting cloud_game_device_info); null otherwise.
     */
    fun getCloudGameDeviceInfo(): CloudGameDeviceInfo? =
        ConfigCenter.runtimeConfig().config.optJSONObject("cloud_game_device_info")?.let {
            // Keys map to the property names, e.g. androidId; a key left out gives null.
            Gson().fromJson(it.toString(), CloudGameDeviceInfo::class.java)
        }

    /**
     * One id per install, made on first use and kept.
     */
    fun deviceId(): String {
        val prefs = ComboApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // apply writes in the background; the id returned is the one just stored.
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }
}
