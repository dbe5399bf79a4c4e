package com.torvinor.support.base

import com.landaRen.support.utils.GsonUtils
import com.torvinor.support.config.ConfigCenter

/**
 * The SDK's base information for its screens and helpers.
 */
class BaseInfo private constructor() {

    /**
     * The game's runtime settings (runtime_config.json) as a map.
     */
    fun getConfig(): Map<String, Any?> = GsonUtils.toMaps(ConfigCenter.runtimeConfig().config.toString()).orEmpty()

    companion object {
        @get:JvmName("instanceValue")
        val instance = BaseInfo()

        fun getInstance() = instance
    }
}
