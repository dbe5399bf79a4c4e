/*
 * Converts between JSON text and objects through one shared Gson instance, and both readers return
 * null for empty text instead of parsing it.
 */
package com.landaren.combo.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object JSONHelper {

    private val gson = Gson()

    /**
     * Null for an empty text; a malformed one throws.
     */
    fun <T> fromJSON(json: String, cls: Class<T>): T? {
        if (json.isEmpty()) return null
        return gson.fromJson(json, cls)
    }

    /**
     * Takes a Type so that generic targets, such as a List of some class, can be read.
     */
    fun <T> fromJSON(json: String, type: Type): T? {
        if (json.isEmpty()) return null
        return gson.fromJson(json, type)
    }

    fun toJSONString(obj: Any): String = gson.toJson(obj)
}
