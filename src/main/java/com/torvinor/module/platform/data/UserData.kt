package com.torvinor.module.platform.data

import org.json.JSONObject

/**
 * The logged-in user: the combo login's data, kept as JSON text.
 */
class UserData(val isGuest: Boolean, val isNew: Boolean, data: JSONObject?) {

    /**
     * Null data is stored as "{}", so every lookup on it returns null.
     */
    var data: String = (data ?: JSONObject()).toString()

    val openId: String?
        get() = getDataByKey("open_id")

    @Suppress("UNCHECKED_CAST")
    fun <T> getDataByKey(key: String): T? = JSONObject(data).opt(key) as? T
}
