package com.torvinor.module.platform.data

import com.landaren.combo.info.SDKInfo
import com.torvinor.support.config.EnvConfig

/**
 * What the platform knows of this game at run time.
 */
class SDKData private constructor() {

    /** The channel's parameters: the environment the SDK runs in. */
    val channelParams: EnvConfig
        get() = SDKInfo.envInfo

    /** The logged-in user, replaced at each login. */
    var userData: UserData? = null

    /** The game's role, as the game's calls give it. */
    val gameData = GameData()

    /** The switches the combo server gave at the latest init. */
    var initData = InitData()

    companion object {
        // A single instance for the process, created when the class loads.
        private val instance = SDKData()

        // @JvmStatic lets Java call SDKData.getInstance() directly.
        @JvmStatic
        fun getInstance() = instance
    }
}
