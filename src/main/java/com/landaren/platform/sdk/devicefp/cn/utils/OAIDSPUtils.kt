/*
 * Stores the OAID, VAID and AAID strings under their own keys in one private SharedPreferences
 * file, and reads them back. Each call reopens that file by name, so the object itself keeps no
 * state. A getter returns null until its matching save has run, and again after clear.
 */
package com.landaren.platform.sdk.devicefp.cn.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * OAID SharedPreferences 工具类
 */
internal object OAIDSPUtils {
    private fun openSharePreference(context: Context): SharedPreferences =
            context.getSharedPreferences("combo_devicefp_oaid", Context.MODE_PRIVATE)


    fun clear(context: Context) {
        // Here commit writes to disk synchronously, while the save methods use apply, which writes
        // in the background.
        openSharePreference(context).edit()?.clear()?.commit()
    }

    /**
     * 存储OAID信息
     */
    fun saveOAID(context: Context, oaid: String) = openSharePreference(context).edit().apply {
        // The final apply() queues the disk write in the background. A getOAID call made straight
        // afterwards still sees the new value in memory.
        putString("oaid", oaid)
    }.apply()

    /**
     * 获取OAID信息
     */
    fun getOAID(context: Context) = openSharePreference(context).getString("oaid", null)

    /**
     * 存储VAID信息
     */
    fun saveVAID(context: Context, vaid: String) = openSharePreference(context).edit().apply {
        putString("vaid", vaid)
    }.apply()

    /**
     * 获取VAID信息
     */
    fun getVAID(context: Context) = openSharePreference(context).getString("vaid", null)

    /**
     * 存储AAID信息
     */
    fun saveAAID(context: Context, aaid: String) = openSharePreference(context).edit().apply {
        putString("aaid", aaid)
    }.apply()

    /**
     * 获取AAID信息
     */
    fun getAAID(context: Context) = openSharePreference(context).getString("aaid", null)

}
