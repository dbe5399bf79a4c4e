package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.LogUtils
import org.json.JSONObject

object Tools {
    /**
     * The JSON object in the asset fileName as texts by key; empty when there is no such asset.
     */
    fun getConfigMapJson(context: Context, fileName: String): Map<String, String> {
        // A missing asset, an unreadable file or text that is not a JSON object all give an empty
        // map.
        val json = try {
            JSONObject(context.assets.open(fileName).bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            LogUtils.d("no config $fileName: ${e.message}")
            return emptyMap()
        }
        // Non-string values come back as their JSON text, and keys keep the order keys() gives.
        return json.keys().asSequence().associateWith { json.optString(it) }
    }
}
