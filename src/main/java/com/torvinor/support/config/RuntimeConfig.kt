package com.torvinor.support.config

import org.json.JSONObject

/**
 * The game's runtime settings from runtime_config.json.
 */
class RuntimeConfig(json: String) {
    /**
     * Throws on text that is not a JSON object.
     */
    val config = JSONObject(json)

    /** The account's settings packaged with the game ("account_config"). */
    fun accountConfig(): JSONObject = config.optJSONObject("account_config") ?: JSONObject()
}
