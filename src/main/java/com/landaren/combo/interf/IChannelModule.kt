/*
 * Declares what a sign-in channel must provide to the account module: setup, login and logout,
 * pay, role and binding state, and optional screens such as the user center, forum and customer
 * service. Most actions answer through one of IAccountModule's callback interfaces rather than a
 * return value, while the has, is and get queries answer at once. Each optional screen has a has
 * check paired with an open call: hasUserCenter with openUserCenter, hasScanLogin with
 * openScanCode, hasForum with openForum and hasCustomerService with openCustomerService.
 */
package com.landaren.combo.interf

import android.app.Application

/**
 * A sign-in channel, as the account module drives it.
 */
interface IChannelModule {

    /** How the channel logs out: whether the SDK's own confirm is shown first (no dialog of the channel's). */
    enum class LogoutType { LOGOUT_TYPE_NO_IMPLEMENT, LOGOUT_TYPE_NOT_DIALOG, LOGOUT_TYPE_OPEN_DIALOG, LOGOUT_OPEN_LOGIN, LOGOUT_NOT_LOGIN }

    /**
     * These are the first three cases of LogoutType, applied to exiting the game, and exitType
     * reports which one the channel uses.
     */
    enum class ExitType { EXIT_TYPE_NO_IMPLEMENT, EXIT_TYPE_NOT_DIALOG, EXIT_TYPE_OPEN_DIALOG }

    fun init(context: Application)

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)

    fun realInit(callback: IAccountModule.IAccountModuleInitCallback)

    fun safeInit(callback: IAccountModule.IAccountModuleInitCallback)

    fun login(callback: IAccountModule.ILoginCallback)

    fun cloudGameLogin(callback: IAccountModule.ILoginCallback)

    fun canAutoLogin(): Boolean

    fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?)

    fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?)

    /**
     * Unlike logoutWithoutConfirm, this callback is nullable, so an implementation must handle a
     * logout that nobody waits on.
     */
    fun logout(callback: IAccountModule.ILogoutCallback?)

    fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback)

    /**
     * All three values are nullable, so an implementation has to accept a missing uid, token or
     * account.
     */
    fun setAccount(uid: String?, token: String?, account: String?)

    fun switchRole(callback: IAccountModule.ISwitchRoleCallback)

    fun guestBindPhone(callback: IAccountModule.IGuestBindCallback)

    fun exitGame(callback: IAccountModule.IExitCallback)

    /**
     * Every order field may be null and only the callback is required, so an implementation must
     * check each field it relies on.
     */
    fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IAccountModule.IPayCallback
    )

    /**
     * Callers must handle both a null map and a map that holds null values.
     */
    fun extensionCreateOrderParams(): Map<String, Any?>?

    fun createRole()

    fun levelUp()

    fun openUserCenter(callback: IAccountModule.IUserCenterCallback)

    fun closeUserCenter()

    fun hasUserCenter(): Boolean

    fun openPersonalInfo()

    fun hasScanLogin(): Boolean

    fun openScanCode(params: String)

    fun hasForum(): Boolean

    fun openForum()

    fun hasCustomerService(): Boolean

    fun openCustomerService()

    fun isAccountBindMobile(): Boolean

    fun isAccountRealName(): Boolean

    fun getBindState(): String

    fun bindMobile(callback: IAccountModule.IResultCallback)

    fun bindEmail(callback: IAccountModule.IResultCallback)

    fun bindRealName(callback: IAccountModule.IResultCallback)

    fun verifyEmail(callback: IAccountModule.IResultCallback)

    fun getAccountName(): String

    fun getAsteriskAccountName(): String

    fun getServerId(): String

    fun getRoleId(): String

    fun getRoleLevel(): String

    fun getAccountId(): String

    fun getAccountType(): String

    /**
     * Unlike getAccountId, this and currentMid may return null.
     */
    fun currentAid(): String?

    fun currentMid(): String?

    fun currentCookieToken(resultCallback: (String) -> Unit)

    fun getPassportAppId(): String

    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)

    fun invalidLoginState()

    fun isRunningCloud(): Boolean

    /**
     * successAction is required, but failedAction may be null, so the failure path can have no
     * action to run.
     */
    fun checkAndInitCloudSubChannel(successAction: () -> Unit, failedAction: (() -> Unit)?)

    fun logoutType(): LogoutType

    fun exitType(): ExitType
}
