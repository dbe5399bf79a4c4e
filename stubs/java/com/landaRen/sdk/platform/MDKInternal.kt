// Stand-in for the sign-in SDK's internals: its passport platform, whose cookie token is the signed-in account's.
package com.landaRen.sdk.platform

import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback

object MDKInternal {

    class PassportPlatform {
        var cookieToken: String? = null
            private set

        fun refreshCookieToken(callback: IRefreshTokenCallback?) {
            val account = MDKAccountManager.getCurrentAccount()
            cookieToken = account?.info?.optString("cookie_token")?.ifEmpty { null }
            cookieToken?.let { callback?.onSuccess(it) } ?: callback?.onFailed(-1, "no cookie token: not signed in")
        }
    }

    private val passport = PassportPlatform()

    @JvmStatic
    fun isOpenPassport(): Boolean = true

    @JvmStatic
    fun passportPlatform(): PassportPlatform? = passport
}
