/*
 * Creates and stores the values the fingerprint flow keeps in the private preferences file
 * "combo_device_fingerprint": a seed JSON string under "seed" and the current fingerprint under
 * "fp". A seed pairs a random UUID with its creation time in epoch milliseconds. Placeholder IDs
 * are random digit strings told apart only by length: 10 digits for a default, 11 for an error.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.content.SharedPreferences
import java.util.Random
import java.util.UUID
import org.json.JSONObject

internal object DeviceFingerprintSharedPreferences {
    private fun openSharePreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "combo_device_fingerprint",
            Context.MODE_PRIVATE
        )
    }

    fun newSeedId(): String {
        return JSONObject().apply {
            put("seedId", UUID.randomUUID().toString())
            put("seedTime", System.currentTimeMillis().toString())
        }.toString()
    }

    fun newDefaultDeviceId(): String {
        return random(10)
    }

    fun newErrorDeviceId(): String {
        return random(11)
    }

    fun saveSeedId(context: Context, id: String) {
        openSharePreference(context).edit().apply {
            putString("seed", id)
        }.apply()
    }

    fun getSeedId(context: Context): String? {
        return openSharePreference(context).getString("seed", null)
    }

    fun saveDeviceFingerprint(context: Context, fingerprint: String) {
        openSharePreference(context).edit().apply {
            putString("fp", fingerprint)
        }.apply()
    }

    fun getDeviceFingerprint(context: Context): String? {
        return openSharePreference(context).getString("fp", null)
    }

    /**
     * Builds a digit string of exactly len characters: a first digit from 1 to 9, so it never
     * starts with zero, then len-1 digits from 0 to 9 (the range 0..len-2 is inclusive). For
     * example, len 10 gives one lead digit plus nine more.
     */
    private fun random(len: Int): String {
        if (len < 2) {
            throw RuntimeException("length cannot less than 2")
        }
        val random = Random()
        val id = StringBuilder((random.nextInt(9) + 1).toString())
        for (i in 0..len - 2) {
            id.append(random.nextInt(10))
        }
        return id.toString()
    }
}
