// Stand-in for the sign-in SDK's passport accounts: the account signed in now, as its back end gave it.
package com.landaRen.sdk.platform.module.passport

import org.json.JSONObject

object MDKAccountManager {

    class Account(val info: JSONObject) {
        val uid: String get() = info.optString("uid")
        val type: Int get() = info.optInt("type", 1)
        val mid: String get() = info.optString("mid")
    }

    private var current: Account? = null

    @JvmStatic
    fun getCurrentAccount(): Account? = current

    @JvmStatic
    fun setCurrentAccount(account: Account?) {
        current = account
    }
}

object PassportBridge {
    /** The passport's app id of this game: the combo app id. */
    @JvmStatic
    fun getAppId(): String = com.landaren.combo.info.SDKInfo.envInfo.appId.toString()
}
