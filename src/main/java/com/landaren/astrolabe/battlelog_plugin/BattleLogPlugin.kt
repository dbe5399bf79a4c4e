/*
 * Declares a plugin with a fixed id, name and version, whose config parsing always yields a
 * default ACCBaseConfig.
 */
package com.landaren.astrolabe.battlelog_plugin

import com.landaren.astrolabe.core.info.ACCBaseConfig
import com.landaren.astrolabe.core.plugin.BasePlugin

class BattleLogPlugin : BasePlugin<ACCBaseConfig>() {

    override fun getID(): Int {
        return 1010
    }

    override fun getNAME(): String {
        // Resolves to the companion constant of the same spelling, so the name is the literal text
        // BattleLogPlugin.
        return BattleLogPlugin
    }

    override fun getVERSION(): String {
        return "2.4.11"
    }

    override fun init() {

    }

    override fun start() {

    }

    override fun stop() {

    }

    override fun destroy() {

    }

    override fun parseInitACCConfigData(data: Any): ACCBaseConfig {
        // The data argument is never read; each call stores a fresh default config, replacing any
        // earlier one, then returns it through the getter.
        setAccConfig(ACCBaseConfig())
        return getAccConfig()
    }

    companion object {
        private const val BattleLogPlugin = "BattleLogPlugin"
    }

}
