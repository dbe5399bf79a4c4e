/*
 * Wraps a channel platform object, found by class name at construction, behind the account module
 * contract. Most queries and actions are passed straight to that object. Getters it has no source
 * for return empty strings or fixed booleans. For init, login, logout, pay and exit, the caller's
 * callback is first stored with both ChannelCallBackDispatch and CallbackManager, and only then is
 * the channel method called. Lifecycle hooks are registered in init, before the channel's own
 * appOnCreate and init run.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.PlatformTemp
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

@Deprecated("逻辑迁移到CNChannelPlatform")
class ChannelProxyModule(className: String) : BaseChannelAccountModule() {

    @JvmField
    var channelImpl: PlatformTemp

    init {
        // The channel implementation is a singleton exposed through a static getInstance()
        val clz: Class<*> = Class.forName(className)
        val getInstance = clz.getMethod("getInstance")
        // invoke receives clz as its receiver object, which Java reflection ignores when the
        // method is static.
        channelImpl = getInstance.invoke(clz) as PlatformTemp
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Codes outside 100–104 fall to OPEN_DIALOG, the same result as 104. For example, 105 maps
        // to LOGOUT_TYPE_OPEN_DIALOG.
        return when (channelImpl.logoutType) {
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            else -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
        }
    }

    override fun exitType(): IChannelModule.ExitType {
        // Codes outside 200–202 fall to OPEN_DIALOG. For example, 203 maps to
        // EXIT_TYPE_OPEN_DIALOG, which also decides whether exitGame requests the quit itself.
        return when (channelImpl.exitType) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
        }
    }

    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    override fun hasUserCenter(): Boolean {
        return channelImpl.hasUserCenter()
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        channelImpl.openUserCenter()
    }

    override fun closeUserCenter() {
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        // Scan login needs qrEnabled, and it is refused only for a guest user on channel id 1.
        // With no userData, `null == true` is false, so the guest check does not exclude the user.
        return SDKData.getInstance().initData.qrEnabled &&
                !(SDKInfo.channelId == 1 && SDKData.getInstance().userData?.getDataByKey("guest") == true)
    }

    override fun openScanCode(params: String) {
        // Opens the QR flow whatever hasScanLogin reports.
        QRManager.getInstance().open(params)
    }

    override fun getAccountName(): String {
        // A null channel account name becomes an empty string.
        return channelImpl.accountName ?: ""
    }

    override fun getAsteriskAccountName(): String {
        // The channel's own account name is treated as a nickname and only truncated; the openId
        // fallback is masked with asterisks.
        return parseAsteriskName(getChannelName(), !TextUtils.isEmpty(channelImpl.accountName))
    }

    /**
     * Falls back to the openId when the channel name is null or empty. It returns "" if there is
     * no userData or no openId.
     */
    private fun getChannelName(): String {
        channelImpl.let {
            val accountName = it.accountName
            return if (TextUtils.isEmpty(accountName)) {
                SDKData.getInstance().userData?.openId ?: ""
            } else {
                accountName ?: ""
            }
        }
    }

    /**
     * Nicknames are cut to 6 characters plus "...", so "PlayerOne99" becomes "Player...". Other
     * names keep their first and last characters, with one asterisk per hidden character up to
     * four: "abc" becomes "a*c", "abcdef" becomes "a****f", and "1234567890" becomes "1****0".
     * Names of length 2 or less are returned unchanged.
     */
    private fun parseAsteriskName(accountName: String = "", isNickName: Boolean = false): String {
        if (TextUtils.isEmpty(accountName)) return ""

        if (isNickName) {
            var name = accountName
            if (accountName.length > 6) {
                name = accountName.substring(0, 6) + "..."
            }
            return name
        }

        return if (accountName.length <= 2) {
            accountName
        } else {
            val first = accountName.substring(0, 1)
            val last = accountName.substring(accountName.length - 1)
            val center = accountName.substring(1, accountName.length - 1)
            val asterisk = StringBuilder()
            if (center.length <= 4) {
                (0 until center.length).forEach { _ -> asterisk.append("*") }
            } else {
                asterisk.append("****")
            }
            first + asterisk + last
        }
    }

    /**
     * This getter and the identity getters after it, through getPassportAppId, return empty
     * strings rather than null.
     */
    override fun getBindState(): String {
        return ""
    }

    override fun getServerId(): String {
        return ""
    }

    override fun getRoleId(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    override fun getAccountId(): String {
        return ""
    }

    override fun getAccountType(): String {
        return ""
    }

    override fun currentMid(): String {
        return ""
    }

    override fun currentAid(): String {
        return ""
    }

    override fun currentCookieToken(resultCallback: (ltoken: String) -> Unit) {

    }

    override fun getPassportAppId(): String {
        return ""
    }

    override fun isAccountBindMobile(): Boolean {
        return false
    }

    /**
     * Real-name status is always reported as true, and mobile binding as false.
     */
    override fun isAccountRealName(): Boolean {
        return true
    }

    override fun extensionCreateOrderParams(): Map<String, Any> {
        // The channel's map is returned as the only source of extra order parameters.
        return channelImpl.createOrderSpecialInfo
    }

    override fun init(context: Application) {
        // Only resume, pause, stop, destroy and activity result are forwarded to the channel. Any
        // other status is ignored.
        LifecycleManager.registerActivityObserver { observable, data ->
            if (data == ActivityStatus.ON_RESUME) {
                channelImpl.onResume()
            } else if (data == ActivityStatus.ON_PAUSE) {
                channelImpl.onPause()
            } else if (data == ActivityStatus.ON_STOP) {
                channelImpl.onStop()
            } else if (data == ActivityStatus.ON_DESTROY) {
                channelImpl.onDestroy()
            } else if (data == ActivityStatus.ON_ACTIVITY_RESULT) {
                (data as ActivityStatus).activityResultData?.let { activityExecResult ->
                    channelImpl.onActivityResult(
                        activityExecResult.requestCode,
                        activityExecResult.resultCode,
                        activityExecResult.data
                    )
                }

            }
        }

        // Moves to foreground and background are forwarded as onAppForward and onAppBackground.
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onForeground() {
                channelImpl.onAppForward()
            }

            override fun onBackground() {
                channelImpl.onAppBackground()
            }
        })

        // The observers above are registered first, then appOnCreate runs before init on the
        // channel.
        channelImpl.appOnCreate(context)
        channelImpl.init()
    }

    override fun setEnvironment(env: Int) {
        // The integer environment is passed as its decimal string, so 2 becomes "2".
        channelImpl.setEnv(env.toString())
    }

    override fun setLanguage(lang: String) {

    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {

    }

    override fun onGameEnter(userId: String, region: String) {
        // userId and region are not used. The channel gets the shared gameData from SDKData, as
        // createRole and levelUp do.
        channelImpl.onEnterGame(SDKData.getInstance().gameData)
    }

    override fun onGameExit() {
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        // The same notify callback is stored in both dispatch paths.
        ChannelCallBackDispatch.setNotifyCallback(callback)
        CallbackManager.getInstance().setNotifyCallback(callback)
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {

    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {

    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // The caller's callback is wrapped by checkAntiAddictionCallback before it is handed to
        // the channel's getAiData.
        channelImpl.getAiData(checkAntiAddictionCallback(callback))
    }

    override fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?) {

    }

    override fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?) {

    }

    override fun invalidLoginState() {

    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        TODO("Not yet implemented")
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        ChannelCallBackDispatch.setInitCallback(callback)
        CallbackManager.getInstance().setInitCallback(callback)
        // Registers realInitNotifyCallback() as the notify callback. It uses the same two-path
        // registration as registerNotifyCallback, after the init callback is stored and before
        // gameInit is triggered.
        registerNotifyCallback(realInitNotifyCallback())
        ClassUtils.invoke(channelImpl, "gameInit", null);
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        ChannelCallBackDispatch.setLoginCallback(callback)
        // The dispatch keeps the raw callback, while CallbackManager gets the loginCallback
        // wrapper around it.
        CallbackManager.getInstance().setLoginCallback(loginCallback(callback))
        channelImpl.login()
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // A null callback is stored as given in both places.
        ChannelCallBackDispatch.setLogoutCallback(callback)
        CallbackManager.getInstance().setLogoutCallback(callback)
        channelImpl.logout()
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {

    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // The channel logout runs unless the logout type is OPEN_DIALOG, which also covers unknown
        // codes. Success is reported at once, without waiting for any logout result.
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            channelImpl.logout()
        }
        callback.onSuccess("channel switch role success")
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
    }

    override fun createRole() {
        channelImpl.onCreateRole(SDKData.getInstance().gameData)
    }

    override fun levelUp() {
        channelImpl.onLevelUp(SDKData.getInstance().gameData)
    }

    override fun pay(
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
    ) {
        ChannelCallBackDispatch.setPayCallback(callback)
        CallbackManager.getInstance().setPayCallback(callback)
        // A pay trace is recorded before the channel's pay call.
        MDKTracker.tracePay(
            0,
            12
        )
        // Every order field is forwarded unchanged, together with the current gameData.
        channelImpl.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            goodsPlat,
            bizMeta,
            SDKData.getInstance().gameData
        )
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        if (SDKInfo.isCloudGame) {
            // For a cloud game, a role switch runs first and may log the channel out. Its result
            // is not used.
            switchRole(object : IAccountModule.ISwitchRoleCallback {
                override fun onSuccess(message: String) {
                }

                override fun onFailed(code: Int, e: Exception) {
                }
            })
        }
        ChannelCallBackDispatch.setExitCallback(callback)
        CallbackManager.getInstance().setExitCallback(callback)
        channelImpl.exit()
        // A channel with its own exit dialog leaves the quit to the user's choice there: only a
        // confirmed exit reaches the exit callback. Otherwise the quit is requested right after
        // exit() is called.
        if (exitType() != IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG) {
            // If voxInternal() returns null, no quit is requested.
            ComboInternal.voxInternal()?.quitGame()
        }
    }

}
