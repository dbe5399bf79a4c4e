/*
 * Adapts the combo account interface to an SDK proxy singleton. Most methods forward to that proxy
 * and turn its callbacks into the combo callback types, mapping cancels and failures onto codes
 * and exceptions. A login first runs a channel login, through the proxy or, inside a running cloud
 * environment, through the cloud sub-channel. It then builds a JSON body with uid, token, guest
 * and is_new_register and passes it to startComboLogin; the callback from comboLoginCallback
 * stores the result in SDKData before telling the caller. The isInited flag is shared state:
 * realInit sets it only when the proxy reports init success, and safeInit reads it to avoid a
 * second init.
 */
package com.landaren.combo.account

import android.app.Activity
import android.app.Application

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.data.UserData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.account.subchannel.DouYinCloudSubChannel
import com.landaren.combo.account.subchannel.ICloudSubChannelModule
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.utilities.LifecycleIdHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * MDK账号模块封装
 */
object MDKCNModule : BaseChannelAccountModule() {

    /**
     * 是否已初始化
     */
    var isInited: Boolean = false

    /**
     * 初始化时注册到LoginManager的通知回调
     */
    private val miHoYoSDKNotifyCallbackLazy: Lazy<IAccountModule.IMiHoYoSDKNotifyCallback> = lazy {
        // Built on first access through createMiHoYoSDKNotifyCallback, so every read of the
        // property below returns this one instance.
        createMiHoYoSDKNotifyCallback()
    }

    /**
     * realInit reads this when registering with LoginManager, so repeated realInit calls register
     * the same callback object.
     */
    private val miHoYoSDKNotifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback
        get() = miHoYoSDKNotifyCallbackLazy.value

    /**
     * Creates the login lifecycle id for the CN area, keyed by the device id, before the proxy
     * login starts.
     */
    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())

        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {

            override fun onSuccess(
                uuid: String?,
                channelToken: String?,
                isGuest: Boolean,
                isNew: Boolean,
                isCloudLogin: Boolean
            ) {
                // On proxy success, LoginManager is told this was a cloud-game login before the
                // combo login request is built.
                LoginManager.getInstance().loginWithCloudGame()
                //换取passport的cookie token
                if (MDKInternal.isOpenPassport()) {
                    // Passing null starts a cookie-token refresh without waiting for its result,
                    // so the combo login below begins at once rather than after the refresh.
                    MDKInternal.passportPlatform()?.refreshCookieToken(null)
                }
                val jsonObject = JSONObject()
                jsonObject.put("uid", uuid)
                jsonObject.put("token", channelToken)
                jsonObject.put("guest", isGuest)
                jsonObject.put("is_new_register", isNew)
                // Unlike login, this passes uuid to comboLoginCallback as given, possibly null.
                // The caller's callback is wrapped in a forwarder that relays success, failure and
                // cancel unchanged.
                startComboLogin(
                    jsonObject,
                    comboLoginCallback(
                        channelToken,
                        uuid,
                        isGuest,
                        isNew,
                        object : IAccountModule.ILoginCallback {
                            override fun onSuccess(
                                message: String,
                                response: IAccountModule.ComboLoginResponseEntity?
                            ) {
                                callback.onSuccess(message, response)
                            }

                            override fun onFailed(code: Int, e: Exception) {
                                callback.onFailed(code, e)
                            }

                            override fun onCancel() {
                                callback.onCancel()
                            }
                        }
                    )
                )
            }

            override fun onFailed(code: Int, msg: String?) {
                // A null message from the proxy is replaced with fixed text, so the exception
                // always carries a message.
                callback.onFailed(code, RuntimeException(msg ?: "miHoYo sdk login failed"))
            }

            override fun onCancel() {
                callback.onCancel()
            }

        })
    }

    override fun canAutoLogin(): Boolean = MiHoYoSDKProxy.getInstance().canAutoLogin()

    override fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?) {
        ComboLoginManager.registerAutoLoginLoadingListener(listener)
    }

    override fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?) {
        ComboLoginManager.registerLoginStageListener(listener)
    }

    /**
     * Takes one of two paths. Inside a running cloud environment the cloud sub-channel performs
     * the channel login; otherwise the proxy does. Both paths end in startComboLogin, except for
     * the cloud-game reuse case handled in the proxy branch.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        if (isRunningCloud()) { // 运行在云上
            // isRunningCloud is true only when getCloudSubChannelImpl returned an object, so this
            // safe call reaches cloudLogin.
            getCloudSubChannelImpl()?.cloudLogin(object : LoginCallback {

                override fun onSuccess(
                    uuid: String?,
                    channelToken: String?,
                    isGuest: Boolean,
                    isNew: Boolean,
                    isCloudLogin: Boolean
                ) {
                    //换取passport的cookie token
                    if (MDKInternal.isOpenPassport()) {
                        MDKInternal.passportPlatform()?.refreshCookieToken(null)
                    }
                    val jsonObject = JSONObject()
                    jsonObject.put("uid", uuid)
                    jsonObject.put("token", channelToken)
                    jsonObject.put("guest", isGuest)
                    jsonObject.put("is_new_register", isNew)
                    // A null uuid becomes an empty string for comboLoginCallback. The JSON body
                    // gets the raw value, and JSONObject.put removes the uid key when that value
                    // is null.
                    startComboLogin(
                        jsonObject,
                        comboLoginCallback(channelToken, uuid ?: "", isGuest, isNew, callback)
                    )
                }

                override fun onFailed(code: Int, msg: String?) {
                    callback.onFailed(
                        code, RuntimeException(msg ?: "miHoYo sdk login failed")
                    )
                }

                override fun onCancel() {
                    callback.onCancel()
                }

            })

        } else {
            MiHoYoSDKProxy.getInstance().login(object : LoginCallback {

                override fun onSuccess(
                    uuid: String?,
                    channelToken: String?,
                    isGuest: Boolean,
                    isNew: Boolean,
                    isCloudLogin: Boolean
                ) {
                    // A cloud-game login makes no new combo login request: the result is built
                    // from the verify entity an earlier combo login left in ComboLoginManager.
                    // Any other login, or a cloud login with no stored entity, runs a full combo
                    // login with the fresh channel token.
                    val loginVerifyEntity = if (isCloudLogin) ComboLoginManager.getLoginVerifyEntity() else null
                    if (loginVerifyEntity != null) {
                        // The channel part mirrors the fresh proxy result. The open id, combo
                        // token, account type and data come from the stored verify entity.
                        val channelLoginResponseEntity = IAccountModule.ChannelLoginResponseEntity(
                            channelToken,
                            uuid ?: "",
                            isGuest,
                            isNew
                        )

                        // JSONObject(loginVerifyEntity.data) throws JSONException when the stored
                        // data is not valid JSON object text; nothing in this callback catches it.
                        val comboLoginResponseEntity = IAccountModule.ComboLoginResponseEntity(
                            channelLoginResponseEntity,
                            loginVerifyEntity.openId,
                            loginVerifyEntity.comboToken,
                            SDKInfo.deviceId(),
                            SDKInfo.channelId,
                            SDKInfo.envInfo.appId,
                            loginVerifyEntity.accountType,
                            JSONObject(loginVerifyEntity.data)
                        )

                        // Without a UA module the caller gets success at once, and the loading
                        // view on the SDK activity is hidden. With a UA module, the success
                        // tracker event is logged first and the caller's result waits for
                        // showWithToken.
                        if (ComboInternal.uaInternal() == null) {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                            callback.onSuccess("login success after cloud game login", comboLoginResponseEntity)
                            // 隐藏loading
                            ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                        } else {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                            // showWithToken receives the channel token and uid as a
                            // Gson-serialized map.
                            val map = mutableMapOf(
                                "token" to channelToken,
                                "uid" to uuid
                            )
                            ComboInternal.uaInternal()?.showWithToken(
                                GsonUtils.toString(map),
                                object : IUAModule.IUACallback {
                                    override fun onSuccess() {
                                        callback.onSuccess(
                                            "login success after cloud game login",
                                            comboLoginResponseEntity
                                        )
                                    }

                                    // A UA failure reaches the caller as a failure, even though
                                    // the combo response entity has already been built.
                                    override fun onFailed(code: Int, message: String) {
                                        callback.onFailed(code, RuntimeException(message))
                                    }
                                }
                            )
                        }
                    } else {
                        if (MDKInternal.isOpenPassport()) {
                            MDKInternal.passportPlatform()?.refreshCookieToken(null)
                        }
                        val jsonObject = JSONObject()
                        jsonObject.put("uid", uuid)
                        jsonObject.put("token", channelToken)
                        jsonObject.put("guest", isGuest)
                        jsonObject.put("is_new_register", isNew)
                        startComboLogin(
                            jsonObject,
                            comboLoginCallback(channelToken, uuid ?: "", isGuest, isNew, callback)
                        )
                    }
                }

                override fun onFailed(code: Int, msg: String?) {
                    callback.onFailed(
                        code, RuntimeException(msg ?: "miHoYo sdk login failed")
                    )
                }

                override fun onCancel() {
                    callback.onCancel()
                }

            })
        }
    }

    /**
     * 实现combo登陆回调
     */
    fun comboLoginCallback(
        channelToken: String?,
        uuid: String?,
        isGuest: Boolean,
        isNew: Boolean,
        callback: IAccountModule.ILoginCallback?
    ): ComboLoginManager.IComboLoginCallback {
        // On success, the returned callback replaces SDKData's userData with a new UserData built
        // from the guest and new flags and the combo response data. It then adds open_token, and
        // only after that reports success. A null callback makes both outcomes silent.
        return object : ComboLoginManager.IComboLoginCallback {
            override fun onSuccess(
                response: IAccountModule.ComboLoginResponseEntity?, isForeignHoyo: Boolean
            ) {
                SDKData.getInstance().userData =
                    UserData(isGuest, isNew, response?.data) // 登陆成功更新userData数据
                addOpenTokenToUserData(channelToken)
                callback?.onSuccess("login success", response)
            }

            override fun onFailed(exception: Exception?) {
                // Combo login failures always surface with code -999, and a null exception becomes
                // a generic RuntimeException.
                callback?.onFailed(-999, exception ?: RuntimeException("login failed"))
            }
        }
    }

    /**
     * 把open_token塞进userData
     */
    fun addOpenTokenToUserData(token: String?) {
        // Re-parses the stored data string, adds open_token and writes the string back. For
        // example, data {"a":1} with token t becomes {"a":1,"open_token":"t"}. A null token
        // removes any existing open_token key, because JSONObject.put drops null values. Invalid
        // JSON is logged and leaves data unchanged, and nothing happens when there is no userData.
        if (SDKData.getInstance().userData != null) {
            try {
                val jsonObject = JSONObject(SDKData.getInstance().userData!!.data)
                jsonObject.put("open_token", token)
                SDKData.getInstance().userData!!.data = jsonObject.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // The proxy logout has only success and cancel outcomes. Each is relayed, and a null
        // callback ignores both.
        MiHoYoSDKProxy.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                callback?.onSuccess()
            }

            override fun onCancel() {
                callback?.onCancel()
            }
        })
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        // Forwards only when StringUtils.isEmpty returns false for the three values together.
        if (!StringUtils.isEmpty(uid, token, account)) {
            MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(uid, token, account)
        }
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        MiHoYoSDKProxy.getInstance().openUserCenter(callback)
    }

    override fun openPersonalInfo() {
        MiHoYoSDKProxy.getInstance().openPersonalInfo()
    }

    /**
     * Cloud sub-channels never offer scan login. Otherwise the init data's qrEnabled flag decides,
     * except that on channel 1 a stored guest flag of true turns it off. For example, qrEnabled
     * true, channel 1 and userData guest true gives false, while a missing userData keeps true.
     */
    override fun hasScanLogin(): Boolean {
        if (SDKInfo.isCloudSubChannel()) return false
        var result = SDKData.getInstance().initData.qrEnabled
        if (SDKInfo.channelId == 1) {
            // 对官服，如果是游客登陆，那么直接不显示扫码就行了
            val userData = SDKData.getInstance().userData
            if (userData?.getDataByKey<Boolean>("guest") == true) {
                result = false
            }
        }
        return result
    }

    override fun openScanCode(params: String) {
        QRManager.getInstance().open(params)
    }

    override fun isAccountBindMobile(): Boolean = MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile

    override fun isAccountRealName(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName
    }

    override fun getBindState(): String {
        return MiHoYoSDKProxy.getInstance().userState
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb { json ->
            callback.onResult(json)
        }
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb { json ->
            callback.onResult(json)
        }
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb { retData ->
            callback.onResult(retData)
        }
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb { json ->
            callback.onResult(json)
        }
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // The proxy reports a role switch through a logout callback. A cancel becomes a failure
        // with code -1.
        MiHoYoSDKProxy.getInstance().switchRole(object : LogoutCallback {
            override fun onSuccess() {
                callback.onSuccess("switch role success.")
            }

            override fun onCancel() {
                callback.onFailed(-1, RuntimeException("switch role cancel."))
            }
        })
    }

    override fun createRole() {
    }

    override fun levelUp() {
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        // After the proxy binds, the returned aid and token are verified through comboLoginVerify
        // as a non-guest account. Only a success message is passed on, not the verify response.
        // Bind and verify failures both use code -999.
        MiHoYoSDKProxy.getInstance().bind(object : BindCallback {
            override fun onSuccess(guestId: String, aid: String, token: String) {
                val jsonObject = JSONObject()
                jsonObject.put("uid", aid)
                jsonObject.put("token", token)
                jsonObject.put("guest", false)
                comboLoginVerify(jsonObject, object : ComboLoginManager.IComboLoginVerifyCallback {
                    override fun onSuccess(response: IAccountModule.ComboLoginResponseEntity?) {
                        callback.onSuccess("guest bind success.")
                    }

                    override fun onFailed(exception: Exception?) {
                        callback.onFailed(-999, exception ?: RuntimeException("guest bind failed."))
                    }
                })
            }

            override fun onFailed(message: String) {
                callback.onFailed(-999, RuntimeException(message))
            }
        })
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
        // amount!! throws NullPointerException when amount is null, before the proxy is called.
        // The proxy takes the product name before the product id, as the inline notes mark.
        MiHoYoSDKProxy.getInstance().pay(
            amount!!,
            productName, // 商品名称
            gameProductId,  // 商品ID
            productDesc, // 商品描述
            orderId, // 订单ID
            encodeOrder,
            foreignSerial,
            expend,
            goodsPlat,
            bizMeta,
            object : PayCallback {
                override fun onSuccess(
                    order: com.landaRen.sdk.platform.entity.Order?, extras: MutableMap<String, Any>?
                ) {
                    // A missing or invalid order extension yields null, and every field taken from
                    // it falls back to an empty string, as does a key the extension lacks.
                    val extend: JSONObject? = try {
                        JSONObject(order?.extension)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                    // Fields come from three places: the order extension JSON (plat, biz meta,
                    // name, description, custom extend), the extras map (status, type, order id,
                    // role and server ids, each via toString) and this method's arguments (price,
                    // goods id). Currency is always empty. For instance, extras order_id 42 gives
                    // orderId "42".
                    callback.onSuccess(
                        IAccountModule.Order(
                            plat = extend?.optString("goods_plat") ?: "",
                            bizMeta = extend?.optString("biz_meta") ?: "",
                            price = amount,
                            status = extras?.get("pay_status")?.toString() ?: "",
                            type = extras?.get("pay_type")?.toString() ?: "",
                            currency = "",
                            goodsId = gameProductId ?: "",
                            orderId = extras?.get("order_id")?.toString() ?: "",
                            productName = extend?.optString("product_name") ?: "",
                            productDesc = extend?.optString("product_desc") ?: "",
                            orderExtension = extend?.optString("custom_extend") ?: "",
                            roleId = extras?.get("role_id")?.toString() ?: "",
                            serverId = extras?.get("server_id")?.toString() ?: ""
                        )
                    )
                }

                override fun onFailed(code: Int, errorMessage: String?, extras: Map<String, Any>?) {
                    callback.onFailed(code, RuntimeException(errorMessage))
                }

                override fun onCancel() {
                    callback.onCancel()
                }

            }
        )
    }

    override fun extensionCreateOrderParams(): Map<String, Any?>? {
        return null
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        // switchRole starts with callbacks that ignore both outcomes, and success is reported
        // right away without waiting for it. Then the vox module, if present, is told to quit the
        // game.
        switchRole(object : IAccountModule.ISwitchRoleCallback {
            override fun onFailed(code: Int, e: Exception) {}

            override fun onSuccess(message: String) {}
        })
        callback.onSuccess("exit success.")
        ComboInternal.voxInternal()?.quitGame()
    }

    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
    }

    override fun exitType(): IChannelModule.ExitType {
        return IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    override fun hasForum(): Boolean {
        return false
    }

    override fun openForum() {
    }

    override fun hasUserCenter(): Boolean {
        return true
    }

    override fun closeUserCenter() {
    }

    override fun getAccountName(): String = MiHoYoSDKProxy.getInstance().accountName

    override fun getAsteriskAccountName(): String = MiHoYoSDKProxy.getInstance().desenAccountName

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // Sets the proxy activity first, then fills a GameConfig from the channel params and the
        // package account config. optString yields an empty string for any missing key, and the
        // combo id is the app id turned into text.
        MiHoYoSDKProxy.getInstance().setActivity(activity())

        val envInfo = SDKData.getInstance().channelParams
        val gameConfig = GameConfig()
        gameConfig.gameKey = envInfo.gameBiz
        gameConfig.appKey = envInfo.cpAppKey
        gameConfig.taptapClientId = ConfigCenter.packageConfig().accountConfig()
            .optString("taptap_client_id")
        gameConfig.taptapClientToken = ConfigCenter.packageConfig().accountConfig()
            .optString("taptap_client_token")
        gameConfig.setBBSAuthKey(
            ConfigCenter.packageConfig().accountConfig()
                .optString("bbs_auth_key")
        )
        gameConfig.setGameResourceName(SDKInfo.game())
        gameConfig.setComboId(SDKInfo.envInfo.appId.toString())
        gameConfig.deviceId = SDKInfo.deviceId()

        MiHoYoSDKProxy.getInstance().init(
            activity(), gameConfig, object : InitCallback {
                override fun onSuccess() {
                    isInited = true
                    callback.onSuccess("miHoYo sdk init success.")
                }

                override fun onFailed(code: Int, message: String?) {
                    callback.onFailed(code, RuntimeException(message ?: "miHoYo sdk init failed."))
                }
            }
        )

        // Registration happens right after init is started, without waiting for its result.
        // isInited turns true only in the init success callback above.
        registerNotifyCallback(miHoYoSDKNotifyCallback)
    }

    /**
     * 已初始化则直接回调成功，否则执行realInit
     */
    override fun safeInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // Once an init has succeeded, the proxy is not initialized again, and the callback gets
        // the same success message realInit would send.
        if (isInited) {
            ComboLog.i("safeInit callback onSuccess")
            callback.onSuccess("miHoYo sdk init success.")
        } else {
            ComboLog.i("safeInit call realInit")
            realInit(callback)
        }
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
        // MDKConfig's stored id wins, then the current account's uid, else an empty string.
        // getAccountType follows the same order and turns the account type into a string.
        return MDKConfig.getInstance().accountId ?: MDKAccountManager.getCurrentAccount()?.uid ?: ""
    }

    override fun getAccountType(): String {
        return MDKConfig.getInstance().accountType ?: MDKAccountManager.getCurrentAccount()?.type?.toString() ?: ""
    }

    override fun currentAid(): String? {
        return MDKAccountManager.getCurrentAccount()?.uid
    }

    override fun currentMid(): String? {
        return MDKAccountManager.getCurrentAccount()?.mid
    }

    override fun currentCookieToken(resultCallback: (String) -> Unit) {
        // A cached non-empty cookie token is returned synchronously. Otherwise a refresh is
        // requested, and the callback later gets the new token, or an empty string if the refresh
        // fails.
        val cookieToken = MDKInternal.passportPlatform()?.cookieToken
        if (!cookieToken.isNullOrEmpty()) {
            resultCallback(cookieToken)
            return
        }
        MDKInternal.passportPlatform()?.refreshCookieToken(object : IRefreshTokenCallback {
            override fun onFailed(code: Int, msg: String) {
                resultCallback("")
            }

            override fun onSuccess(token: String) {
                resultCallback(token)
            }
        })
    }

    override fun getPassportAppId(): String {
        return PassportBridge.getAppId()
    }

    override fun onGameEnter(userId: String, region: String) {
        // The proxy takes the region first and the user id second, the reverse of this method's
        // parameter order.
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    override fun onGameExit() {
        // Stops both the anti-indulgence manager and the fatigue reminder manager when the player
        // leaves the game.
        AntiIndulgenceManager.getInstance().stop()
        FatigueRemindManager.stop()
    }

    override fun init(context: Application) {
        // Only cloud sub-channels get application-level setup here; for any other channel this
        // does nothing.
        if (SDKInfo.isCloudSubChannel()) {
            getCloudSubChannelImpl()?.onApplicationCreate(context)
        }
    }

    override fun setEnvironment(env: Int) {
        MiHoYoSDKProxy.getInstance().setEnv()
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        LoginManager.getInstance().registerMiHoYoNotifyCallback(callback)
    }

    override fun invalidLoginState() {
        // The current account is cleared before each registered notify callback's onAccountSwitch
        // runs.
        MDKConfig.getInstance().clearCurrentAccount();
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }

    private fun activity(): Activity? = SDKConfig.getInstance().activity

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // 直接回调一个空结果
        callback.onSuccess(JSONObject())
    }

    override fun setLanguage(lang: String) {

    }

    override fun isRunningCloud(): Boolean {
        // Outside a cloud sub-channel this is always false. Inside one, a missing implementation
        // also yields false.
        if (!SDKInfo.isCloudSubChannel()) return false
        return getCloudSubChannelImpl()?.isRunningCloud() ?: false
    }

    override fun checkAndInitCloudSubChannel(
        successAction: () -> Unit,
        failedAction: (() -> Unit)?
    ) {
        // For a cloud sub-channel with an implementation, the outcome of cloudInit decides which
        // action runs. The elvis branch runs successAction only when there is no implementation,
        // because the safe call then yields null. Non-cloud channels succeed immediately, and a
        // null failedAction makes a cloud init failure silent. getCloudSubChannelImpl returns an
        // implementation only for channel 1 with sub-channel 9.
        if (SDKInfo.isCloudSubChannel()) {
            getCloudSubChannelImpl()?.cloudInit(
                object : ICloudSubChannelModule.ICloudInitCallback {
                    override fun onSuccess() {
                        successAction.invoke()
                    }

                    override fun onFailed() {
                        failedAction?.invoke()
                    }
                }
            ) ?: successAction.invoke()
        } else {
            successAction.invoke()
        }
    }

    /**
     * 根据实际情况，返回云渠道对应的ICloudSubChannelModule实现
     */
    fun getCloudSubChannelImpl(): ICloudSubChannelModule? =
        if (SDKInfo.channelId == 1 && SDKInfo.subChannelId() == 9) DouYinCloudSubChannel else null
}
