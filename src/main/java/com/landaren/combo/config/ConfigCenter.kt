package com.landaren.combo.config

import com.torvinor.support.config.EnvConfig

/**
 * The combo's view of its configuration: the environment from the packaged assets and the product
 * config from the config server.
 */
object ConfigCenter {

    /**
     * One product config per process. load() is internal to this module and resets it to LOADING
     * with an empty map.
     */
    private val prodConfig = ComboProdConfig()

    /**
     * Delegates to the support library's ConfigCenter of the same name.
     */
    fun currentConfig(): EnvConfig = com.torvinor.support.config.ConfigCenter.currentConfig()

    fun prodConfig(): ComboProdConfig = prodConfig

    /** The settings packaged with the game: runtime_config.json. */
    fun packageConfig() = com.torvinor.support.config.ConfigCenter.runtimeConfig()
}
