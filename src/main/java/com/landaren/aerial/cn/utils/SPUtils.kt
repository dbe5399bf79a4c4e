/*
 * Stores three identifier strings in a private SharedPreferences file; init must run before any
 * save or get.
 */
package com.landaren.aerial.cn.utils

import android.content.Context
import android.content.SharedPreferences

object SPUtils {

    /**
     * Using any accessor before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    private const val KEY_OAID = "Aerial_key_oaid"

    private const val KEY_AAID = "Aerial_key_aaid"

    private const val KEY_VAID = "Aerial_key_vaid"

    fun init(context: Context) {
        sp = context.getSharedPreferences("Aerial_OAID", Context.MODE_PRIVATE)
    }

    fun saveOAID(oaid: String) = save(KEY_OAID, oaid)

    fun getOAID() = get(KEY_OAID)

    fun saveAAID(aaid: String) = save(KEY_AAID, aaid)

    fun getAAID() = get(KEY_AAID)

    fun saveVAID(vaid: String) = save(KEY_VAID, vaid)

    fun getVAID() = get(KEY_VAID)


    private fun save(key: String, value: String) {
        // apply commits to memory at once and writes to disk asynchronously.
        sp.edit().putString(key, value).apply()
    }

    /**
     * An unset key returns an empty string, the same as a saved empty value.
     */
    private fun get(key: String) = sp.getString(key, "") ?: ""
}
