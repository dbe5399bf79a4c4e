// Stand-in for the sign-in SDK's login manager: keeps the callbacks told of an account change.
package com.landaRen.sdk.platform.module.login

import com.landaren.combo.interf.IAccountModule

class LoginManager private constructor() {

    val notifyCallbacks = LinkedHashSet<IAccountModule.IMiHoYoSDKNotifyCallback>()

    /** The latest login was a cloud game's: nothing here differs for it. */
    fun loginWithCloudGame() {
    }

    fun registerMiHoYoNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        notifyCallbacks.add(callback)
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
