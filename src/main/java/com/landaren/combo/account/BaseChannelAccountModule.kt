package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

/** The channel that the login module runs over: the only one in this project. */
val channelImpl: BaseChannelAccountModule = MDKCNModule

/**
 * Base of a sign-in channel: after the channel's own sign-in, the combo login at the combo server.
 */
abstract class BaseChannelAccountModule : IChannelModule, ICNChannelModule, IGameLifecycle {

    /** The combo login with what the channel's sign-in gave (uid, token, guest, is_new_register). */
    fun startComboLogin(channelData: JSONObject, callback: ComboLoginManager.IComboLoginCallback) {
        // A failed channel sign-in should not get here, because the combo login sends channelData
        // to the server as it stands.
        ComboLoginManager.login(channelData, callback)
    }

    /** A new combo login of a changed channel account (a guest's bound account), keeping the user. */
    fun comboLoginVerify(channelData: JSONObject, callback: ComboLoginManager.IComboLoginVerifyCallback) {
        ComboLoginManager.verify(channelData, callback)
    }

    /** An account switched or logged out in the sign-in SDK ends the combo login: the game is told. */
    fun createMiHoYoSDKNotifyCallback(): IAccountModule.IMiHoYoSDKNotifyCallback =
        object : IAccountModule.IMiHoYoSDKNotifyCallback {
            override fun onAccountSwitch() {
                // A switch clears the combo login and then tells the game through the logout
                // callback.
                ComboLoginManager.accountSwitched()
            }
        }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        // This is the same wrapped logout as a confirmed one, without the dialog.
        logout(LogoutWrapperCallback(callback))
    }

    /**
     * A reconnection needs no new login here.
     */
    override fun onGameReconnection() {
    }

    override fun antiAddictionIntervalTime(): Int = 0
}
