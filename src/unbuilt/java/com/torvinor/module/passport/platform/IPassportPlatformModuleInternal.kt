/*
 * Declares the internal passport contract on top of IPassportPlatformModule: login and
 * account-transfer flags, the account list and tokens, several login flows, real-name and
 * real-person checks, mobile and email binding, token exchange, and forwarding of activity and
 * permission results. Most operations report back through callback objects or lambdas rather than
 * return values. Queries such as accounts, getCurrentAccount and getCookieToken return directly.
 * Default arguments declared here apply to every implementation, since Kotlin overrides cannot
 * redeclare them.
 */
package com.torvinor.module.passport.platform

import android.app.Activity
import android.content.Context
import com.landaren.combo.interf.IPassportPlatformModule
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.callback.IBindCallback
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback

interface IPassportPlatformModuleInternal : IPassportPlatformModule {
    var loginStatus: Boolean

    var accountsTransferStatus: Boolean

    /**
     * The Int result's meaning is left to the implementation; the caller passes its own package
     * name and signature along with a target package name and minimum version.
     */
    fun openMYSAuth(
        context: Context,
        authKey: String,
        packageName: String,
        appSign: String,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Int

    /**
     * Asynchronous: exactly one of the lambdas is expected to receive the outcome, and the failure
     * message may be null.
     */
    fun createCrossTokenByGameToken(
        baseUrl: String,
        onSuccess: (String) -> Unit,
        onFailed: (code: Int, message: String?) -> Unit,
    )

    /**
     * taptap验证
     */
    fun taptapVerify(activity: Activity, callback: ILoginCallback)

    /**
     * 初始化taptap
     */
    fun taptapInit()

    /**
     * 获取账号列表
     */
    fun accounts(includeTapTap: Boolean): List<Account>

    /**
     * 获取主账号
     */
    fun firstAccount(includeTapTap: Boolean): Account

    /**
     * 更新账号列表
     */
    fun updateAccounts(jsonArrayStr: String, loginStatus: Boolean)


    /**
     * 更新某个账号的token
     */
    fun updateToken(aid: String, token: String)


    /**
     * 退出登录
     */
    fun logout(callback: ILogoutCallback, isServer: Boolean = true)

    /**
     * 删除某个账号
     */
    fun deleteAccountByAid(aid: String, isServer: Boolean)


    /**
     * 清除本地账号信息:只清除当前账户信息
     */
    fun clearCurrentAccount()


    /**
     * 清除本地账号信息:所有的账号信息都会清除
     */
    fun clearLoggedAccount()


    /**
     * 获取一键登录手机号
     */
    fun oneKeyLoginGetPhone(callback: IOneKeyLoginGetPhoneCallback, timeout: Int = 4)


    /**
     * 获取当前账号信息
     */
    fun getCurrentAccount(): Account


    /**
     * 账号刷新
     */
    fun refreshAccount(callback: ILoginCallback)


    /**
     * 刷新cookie token
     */
    fun refreshCookieToken(callback: IRefreshTokenCallback)


    /**
     * 刷新ltoken
     */
    fun refreshLToken(callback: IRefreshTokenCallback)


    /**
     * 打开用户中心
     */
    fun openUserCenter(activity: Activity, callback: IUserCenterCallback, comboAppId: String)


    /**
     * 实名认证：
     * 校验用户是否实名
     */
    fun checkRealName(activity: Activity, realNameCallback: ICheckRealNameCallback)

    fun bindMobile(activity: Activity, callback: IBindCallback)

    fun bindEmail(activity: Activity, callback: IBindCallback)

    /**
     * One of three login overloads, told apart only by their parameter lists: username and
     * password, area code with phone and captcha, or an aid.
     */
    fun login(activity: Activity, username: String, password: String, callback: ILoginCallback)

    /**
     * Takes the same area code and phone number that the captcha login overload below expects.
     */
    fun loginSendPhoneCaptcha(
        activity: Activity,
        areaCode: String,
        phoneNumber: String, callback: ISendCaptchaCallback
    )

    fun login(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        phoneCaptcha: String,
        callback: ILoginCallback
    )

    fun loginCheck(activity: Activity, callback: ILoginCallback)

    fun oneKeyLogin(activity: Activity, callback: ILoginCallback)

    fun login(activity: Activity, aid: String, callback: ILoginCallback)

    fun loginFindPassword(activity: Activity, callback: ILoginFindPasswordCallback)

    fun loginByDouYinFlash(activity: Activity, token: String, callback: ILoginCallback)

    fun loginByAuthTicket(
        activity: Activity,
        ticket: String,
        nickName: String,
        callback: ILoginCallback
    )

    fun realPerson(activity: Activity, type: RealPersonType, callback: IPorteRealPersonCallback)

    /**
     * actionTicket may be omitted and then defaults to null, as in rebindRealName.
     */
    fun realName(
        name: String,
        identity: String,
        callback: ICommonCallback,
        actionTicket: String? = null
    )

    fun rebindRealName(activity: Activity, callback: ICommonCallback, actionTicket: String? = null)

    fun bindRealName(activity: Activity, callback: ICheckRealNameCallback)

    /**
     * Token types are passed as plain Ints, so the caller must use the values the implementation
     * recognises.
     */
    fun exchangeToken(
        dstTokenType: Int,
        mid: String,
        srcTokenStr: String,
        srcTokenType: Int,
        callback: IExchangeTokenCallback
    )

    fun actionTicket(actionType: String, callback: IActionTicketCallback)

    fun gameLogout()

    fun getCookieToken(): String

    /**
     * Only the request and result codes are forwarded, with no result Intent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int)

    /**
     * Takes the result code as a String, unlike the Int codes in onActivityResult.
     */
    fun isAuthConfirmed(resultCode: String): Boolean

    /**
     * Array<out String> matches the Activity callback's parameter, so its arguments can be passed
     * straight through.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )

    fun registerABTestResponseListener(listener: IPassportABTestResponseListener)

    fun setAccountNumberLimit(value: Int)

    fun setDebugEnable(enable: Boolean)
}
