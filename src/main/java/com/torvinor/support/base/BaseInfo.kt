package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.GsonUtils
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.config.ConfigCenter

/**
 * The SDK's base information for its screens and helpers.
 */
class BaseInfo private constructor() {

    /**
     * The game's runtime settings (runtime_config.json) as a map.
     */
    fun getConfig(): Map<String, Any?> = GsonUtils.toMaps(ConfigCenter.runtimeConfig().config.toString()).orEmpty()

    /**
     * The SDK's text of that name (res/values/strings.xml); the name itself when there is none.
     */
    fun getString(name: String): String {
        val context = ComboApplication.getContext()
        // getIdentifier returns 0 when no string has that name.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) name else context.getString(id)
    }

    /**
     * The game's skin of the SDK's screens (colours, images), the runtime setting
     * "game_resource"; empty when the game gives none.
     */
    fun getGameResource(): Map<String, String> {
        // A missing or non-object "game_resource" gives an empty map.
        val json = ConfigCenter.runtimeConfig().config.optJSONObject("game_resource") ?: return emptyMap()
        // Each value is read with optString, so values that are not strings come back as their
        // text.
        return json.keys().asSequence().associateWith { json.optString(it) }
    }

    /**
     * The font of the SDK's screens, the runtime setting "fonts_path": an asset path, or a file
     * path from the root; null when the game gives none (the system font is kept).
     */
    fun getFontsPath(context: Context): String? =
        ConfigCenter.runtimeConfig().config.optString("fonts_path").ifEmpty { null }

    companion object {
        /**
         * The getter would be getInstance() and clash with the function below; this gives Java
         * instanceValue() instead.
         */
        @get:JvmName("instanceValue")
        val instance = BaseInfo()

        fun getInstance() = instance
    }
}
