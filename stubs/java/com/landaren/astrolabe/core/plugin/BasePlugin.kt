package com.landaren.astrolabe.core.plugin

/**
 * Stand-in for the APM core's plugin base (not served here): a plugin names itself, follows the
 * core's lifecycle and keeps its settings.
 */
abstract class BasePlugin<T> {
    private var accConfig: T? = null

    abstract fun getID(): Int

    abstract fun getNAME(): String

    abstract fun getVERSION(): String

    abstract fun init()

    abstract fun start()

    abstract fun stop()

    abstract fun destroy()

    abstract fun parseInitACCConfigData(data: Any): T

    fun setAccConfig(config: T) {
        accConfig = config
    }

    fun getAccConfig(): T = accConfig ?: throw IllegalStateException("no settings given to ${getNAME()}")
}
