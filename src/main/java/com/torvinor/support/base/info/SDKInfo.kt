package com.torvinor.support.base.info

import com.torvinor.support.config.EnvConfig
import com.landaren.combo.info.SDKInfo as ComboSDKInfo

/**
 * The support library's name for the SDK's information: every member is the combo's
 * com.landaren.combo.info.SDKInfo.
 */
object SDKInfo {

    /**
     * These are getters, not copies, so every read goes to the combo's SDKInfo and sees later
     * changes.
     */
    val envInfo: EnvConfig
        get() = ComboSDKInfo.envInfo

    val channelId: Int
        get() = ComboSDKInfo.channelId

    val clientType: Int
        get() = ComboSDKInfo.clientType

    fun gameBiz(): String = ComboSDKInfo.gameBiz()

    fun subChannelId(): Int = ComboSDKInfo.subChannelId()

    fun deviceId(): String = ComboSDKInfo.deviceId()
}
