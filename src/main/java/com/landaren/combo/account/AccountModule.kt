/*
 * Connects the game's account, login, payment, goods and role calls to channelImpl. The nested
 * Dispatcher is the entry for calls made by name: it reads the params string as JSON, picks the
 * matching ...ForInvoke method and wraps the caller's index in a DefaultInvokeCallback so a result
 * can be sent back. The ...ForInvoke methods start performance actions and wrap callbacks, then
 * call the overridden interface methods. Those methods add trackers, confirm dialogs or
 * ComboLoginManager steps, and most end in channelImpl. Every method first asks its
 * RuntimeDirector field whether a fixed integer id is redirected; if so, invocationDispatch takes
 * the call and the method's own body is skipped.
 */
package com.landaren.combo.account

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils

import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.account.goods.GoodsPlatform
import com.landaren.combo.account.goods.GoodsPlatformCallBack
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.tracer.SDKInitEvent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.constant.PorteConst
import com.landaren.platform.utilities.LifecycleIdHelper
import com.landaren.sdk.combo.tracer.ComboTracker

import org.json.JSONObject

/**
 * The three `by channelImpl` clauses make channelImpl the implementation of every interface member
 * that is not overridden here. Kotlin evaluates the delegate expression once, when the object is
 * constructed, so later reassignment of channelImpl does not reach the delegated members. The
 * explicit references to channelImpl in the overridden methods below read it again on each call.
 */
object AccountModule : IChannelModule by channelImpl, ICNChannelModule by channelImpl,
    IGameLifecycle by channelImpl {

    /**
     * Redirect hook for the methods of this object. Each method checks its own id, and the ids run
     * from 33 for init to 87 for enterGameSuccess. When the field is null or isRedirect is false,
     * the method runs its own body. Return-value methods cast the dispatch result to Boolean or
     * String, so whatever handles a redirected id has to return a value of that type.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Redirect hook used only by the application lifecycle observer registered in the init block:
     * id 1 replaces onForeground and id 0 replaces onBackground. invocationDispatch receives the
     * anonymous observer as `this`, not AccountModule.
     */
    @JvmField
    var lifecycleCallbackDirector: RuntimeDirector? = null

    /**
     * Redirect hook used only by the GoodsPlatformCallBack created in getListGoodsForInvoke: id 0
     * replaces onSuccess and id 1 replaces onFailed. The anonymous callback, not AccountModule, is
     * passed as `this`.
     */
    @JvmField
    var listGoodsCallbackDirector: RuntimeDirector? = null

    /**
     * Runs once, the first time the object is touched. It hands channelImpl to ComboLoginManager
     * and registers one lifecycle observer. Nothing in this object unregisters that observer, so
     * it stays active for as long as the process runs.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        LifecycleObservable.registerApplicationObserver(
            object : LifecycleObservable.ApplicationLifecycleCallback {
                override fun onForeground() {
                    // The field is copied into a local so that the same instance is tested and
                    // then dispatched to, and so that the smart cast after the `== true` check
                    // holds. The same pattern is used in every method below.
                    val runtimeDirector = lifecycleCallbackDirector
                    if (runtimeDirector?.isRedirect(1) == true) {
                        runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                        return
                    }
                    // On return to the foreground, the anti-addiction manager is restarted and
                    // fatigue reminders are resumed with the application context. If
                    // widgetModuleInternal returns null, the null-aware call skips the widget
                    // refresh.
                    AntiIndulgenceManager.getInstance().restart()
                    FatigueRemindManager.resume(ComboApplication.context)
                    ComboInternal.widgetModuleInternal()?.refreshInternal(
                        "GAME_FOREGROUND"
                    )
                }

                override fun onBackground() {
                    val runtimeDirector = lifecycleCallbackDirector
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }
                    // Mirror of onForeground. Leaving the foreground stops the anti-addiction
                    // manager, pauses fatigue reminders and refreshes widgets with the background
                    // tag.
                    AntiIndulgenceManager.getInstance().stop()
                    FatigueRemindManager.pause()
                    ComboInternal.widgetModuleInternal()?.refreshInternal(
                        "GAME_BACKGROUND"
                    )
                }
            }
        )
    }

    /**
     * 初始化
     * @param context context
     */
    override fun init(context: Application) {
        // Redirect id 33.
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(33) == true) {
            runtimeDirector.invocationDispatch(33, this, context)
            return
        }
        // 初始化防沉迷
        AntiIndulgenceManager.getInstance().init()
        // 注册调用拦截器
        ComboInternal.registerInvokeInterceptor(InitInvokeInterceptor(context))
        ComboLoginManager.setComboLogoutCallback(ComboLogoutCallback())
        // mdk module.init
        channelImpl.init(context)
    }

    /**
     * invoke realInit
     * @param callback callback
     */
    fun realInitForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(34) == true) {
            runtimeDirector.invocationDispatch(34, this, callback)
            return
        }
        // The COMBO_INIT action is started with metric type "NET" before the checks below.
        // onActionEnd is reached only on the path that calls realInit, and it runs as soon as
        // realInit returns, not when RealInitForInvokeCallback is invoked.
        ComboInternal.performanceModule()?.onActionStart(
            "COMBO_INIT",
            "NET"
        )
        // AbnormalCheck.checkResult is read once. Any code other than NORMAL ends init with -115
        // and that result's message, and realInit is never called. `!==` compares identity, which
        // matches equality for enum constants.
        val result = AbnormalCheck.checkResult
        if (result.code !== AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(-115, result.msg)
            return
        }
        // For the cloud client type under a config that is not oversea, success is reported at
        // once. Both realInit and the COMBO_INIT onActionEnd call are skipped.
        if (SDKInfo.clientType == PorteConst.CLIENT_MIHOYO_CLOUD && !ConfigCenter.currentConfig().isOversea()) {
            callback.callbackSuccess("init success")
            return
        }
        realInit(RealInitForInvokeCallback(callback))
        ComboInternal.performanceModule()?.onActionEnd("COMBO_INIT")
    }

    /**
     * invoke Login
     * @param callback invoke callback
     */
    fun loginForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(35) == true) {
            runtimeDirector.invocationDispatch(35, this, callback)
            return
        }
        ComboInternal.performanceModule()?.onActionStart(
            "LOGIN",
            "UI"
        )
        // Starts the LOGIN action with metric type "UI". LoginInvokeCallback adapts the
        // account-module login callback to the invoke callback given by the caller.
        login(LoginInvokeCallback(callback))
    }

    /**
     * invoke logout
     * @param callback invoke callback
     */
    fun logoutForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(36) == true) {
            runtimeDirector.invocationDispatch(36, this, callback)
            return
        }
        ComboInternal.performanceModule()?.onActionStart(
            "LOGOUT",
            "UI"
        )
        // logout may show a confirm dialog before anything reaches channelImpl.
        // LogoutInvokeCallback carries the result back to the caller.
        logout(LogoutInvokeCallback(callback))
    }

    /**
     * invoke logout_without_confirm
     * @param callback invoke callback
     */
    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(37) == true) {
            runtimeDirector.invocationDispatch(37, this, callback)
            return
        }
        // Unlike logoutForInvoke, no performance action is started here, and the call goes to
        // logoutWithoutConfirm, which skips the dialog branch.
        logoutWithoutConfirm(LogoutWithoutConfirmInvokeCallback(callback))
    }

    /**
     * invoke enter_game
     * @param params invoke params
     * @param callback invoke callback
     */
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(38) == true) {
            runtimeDirector.invocationDispatch(38, this, params, callback)
            return
        }
        // The caller gets "enter_game success" before enterGameSuccess runs. Its callback
        // therefore fires before role info is recorded and before anti-addiction and fatigue
        // tracking start. willEnterGameForInvoke follows the same steps, differing only in action
        // name and message.
        ComboInternal.performanceModule()?.onActionStart(
            action = "ENTER_GAME",
            metricType = "LOCAL"
        )
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd("ENTER_GAME")
    }

    /**
     * Redirect id 39; otherwise the user id and region go unchanged to channelImpl. The three
     * game-lifecycle overrides below work the same way with ids 40 to 42.
     */
    override fun onGameEnter(userId: String, region: String) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(39) == true) {
            runtimeDirector.invocationDispatch(39, this, userId, region)
            return
        }
        channelImpl.onGameEnter(userId, region)
    }

    override fun onGameInitStart() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(40) == true) {
            runtimeDirector.invocationDispatch(40, this, *ArrayHelper.EMPTY)
            return
        }
        channelImpl.onGameInitStart()
    }

    override fun onGameInitSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(41) == true) {
            runtimeDirector.invocationDispatch(41, this, *ArrayHelper.EMPTY)
            return
        }
        channelImpl.onGameInitSuccess()
    }

    override fun onGameReconnection() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(42) == true) {
            runtimeDirector.invocationDispatch(42, this, *ArrayHelper.EMPTY)
            return
        }
        channelImpl.onGameReconnection()
    }

    /**
     * invoke check_device_limit
     * @param params invoke params
     * @param callback invoke callback
     */
    fun checkDeviceLimitForInvoke(params: String?, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(43) == true) {
            runtimeDirector.invocationDispatch(43, this, params, callback)
            return
        }
        // The raw params string and the caller's callback go straight to ComboLoginManager. No
        // wrapper callback or performance action is added.
        ComboLoginManager.checkDeviceLimit(params, callback)
    }

    /**
     * invoke will_enter_game
     * @param params invoke params
     * @param callback invoke callback
     */
    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(44) == true) {
            runtimeDirector.invocationDispatch(44, this, params, callback)
            return
        }
        ComboInternal.performanceModule()?.onActionStart(
            action = "WILL_ENTER_GAME",
            metricType = "LOCAL"
        )
        // Same steps as enterGameForInvoke under the action name WILL_ENTER_GAME. enterGameSuccess
        // runs here too, so a caller that sends both will_enter_game and enter_game runs it twice.
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd(
            "WILL_ENTER_GAME"
        )
    }

    /**
     * invoke switch_role
     * @param callback invoke callback
     */
    fun switchRoleForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(45) == true) {
            runtimeDirector.invocationDispatch(45, this, callback)
            return
        }
        ComboInternal.performanceModule()?.onActionStart(
            "SWITCH_ROLE",
            "LOCAL"
        )
        // The callback is wrapped twice: here in SwitchRoleInvokeCallback, and again in
        // SwitchRoleCallback inside switchRole before it reaches channelImpl.
        switchRole(SwitchRoleInvokeCallback(callback))
    }

    /**
     * invoke bind
     * @param callback invoke callback
     */
    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(46) == true) {
            runtimeDirector.invocationDispatch(46, this, callback)
            return
        }
        // guestBindPhone has no override in this object, so it resolves to the delegated interface
        // implementation.
        guestBindPhone(GuestBindPhoneInvokeCallback(callback))
    }

    /**
     * invoke createRole
     * @param params invoke params
     */
    fun createRoleForInvoke(params: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(47) == true) {
            runtimeDirector.invocationDispatch(47, this, params)
            return
        }
        // User data is parsed from params before channelImpl.createRole, so the channel sees the
        // updated role data. createRole takes no arguments.
        ComboLoginManager.resolveUserData(params)
        channelImpl.createRole()
    }

    /**
     * invoke levelUp
     */
    fun levelUpForInvoke(params: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(48) == true) {
            runtimeDirector.invocationDispatch(48, this, params)
            return
        }
        // Order: shared user data is updated from params, the notice module gets the raw params
        // string if it exists, and channelImpl.levelUp runs last.
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.levelUp(params)
        channelImpl.levelUp()
    }

    /**
     * invoke set_server_id
     * @param params invoke params
     */
    fun setServerIdForInvoke(params: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(49) == true) {
            runtimeDirector.invocationDispatch(49, this, params)
            return
        }
        // TextUtils.isEmpty is true for both null and "", so only a non-empty value gets through,
        // and the elvis fallback only satisfies the type. For example, "1001" sets
        // gameData.serverId to "1001", which getServerId later returns, and is also passed to the
        // notice module. A null or "" params leaves the stored id unchanged.
        if (!TextUtils.isEmpty(params)) {
            val gameData = SDKData.getInstance().gameData
            gameData.serverId = params ?: ""
            ComboInternal.noticeInternal()?.setServerID(params)
        }
    }

    /**
     * invoke pay
     * @param gameProductId custom product id
     * @param amount amount
     * @param productName product name
     * @param productDesc product description
     * @param expend expend
     * @param orderId order id
     * @param currency currency
     * @param notifyUrl notify url
     * @param priceTier price tier
     * @param goodsPlat goodsPlat
     * @param bizMeta meta
     * @param callback callback
     */
    fun payForInvoke(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(50) == true) {
            runtimeDirector.invocationDispatch(
                50,
                this,
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                orderId,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }
        // Pay tracing is recorded before any route is chosen. Every route below runs after it,
        // including the cloud route.
        MDKTracker.tracePay(0, 4)
        // Cloud route: the call goes to the cloud sub-channel of channelImpl, cast to MDKCNModule,
        // and returns. orderId is not among the arguments passed on this route. If
        // getCloudSubChannelImpl returns null, the null-aware call does nothing.
        if (ComboInternal.accountChannelInternal().isRunningCloud()) {
            (channelImpl as MDKCNModule).getCloudSubChannelImpl()?.cloudPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }
        val module = ComboInternal.payPlatformInternal()
        // The pay platform is used only when all three hold: the module exists, it reports
        // didUsePayPlatform, and SDKInfo.channelId is 1. For example, with channelId 2, or with no
        // pay-platform module, the order is created through ComboLoginManager instead.
        if (module != null && module.didUsePayPlatform() && SDKInfo.channelId == 1) {
            module.startPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                orderId,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
        } else {
            // The argument order differs from startPay. orderId and notifyUrl come before
            // priceTier, expend follows priceTier, and an extensionCreateOrderParams() value is
            // inserted after it. Keep these positions aligned when editing. CreateOrderIdCallback
            // gets the product fields, currency, goodsPlat, bizMeta, amount and the caller's
            // callback, but not orderId or notifyUrl.
            ComboLoginManager.createOrderId(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                orderId,
                notifyUrl,
                priceTier,
                expend,
                extensionCreateOrderParams(),
                goodsPlat,
                bizMeta,
                CreateOrderIdCallback(
                    gameProductId,
                    productName,
                    productDesc,
                    expend,
                    currency,
                    goodsPlat,
                    bizMeta,
                    amount,
                    callback
                )
            )
        }
    }

    /**
     * invoke exit
     * @param callback invoke callback
     */
    fun exitForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(51) == true) {
            runtimeDirector.invocationDispatch(51, this, callback)
            return
        }
        // Cloud route: the cloud sub-channel exits and success is reported with an empty message.
        // ComboLoginManager is then told the exit succeeded. No confirm dialog is shown on this
        // route.
        if (ComboInternal.accountChannelInternal().isRunningCloud()) {
            (channelImpl as MDKCNModule).getCloudSubChannelImpl()?.exitCloud()
            callback.callbackSuccess("")
            ComboLoginManager.exitGameSuccess()
            return
        }
        // When the channel reports either no exit implementation or no dialog of its own, this
        // object shows its own confirm dialog built from localized strings. ExitConfirmAction
        // holds the caller's callback for the user's choice. For any other exit type, exitGame is
        // called directly without that dialog.
        if (channelImpl.exitType() == IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT || channelImpl.exitType() == IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG) {
            val notice: String = PlatformTools.getString("combo_platform_ensure_exit")
            val leftBtnText: String = PlatformTools.getString("combo_platform_cancel")
            val rightBtnText: String = PlatformTools.getString("combo_platform_ensure")
            val exitConfirmAction = ExitConfirmAction(callback)
            CommonUIManager.showDefaultConfirm(
                notice,
                leftBtnText,
                rightBtnText,
                exitConfirmAction
            )
        } else {
            exitGame(ExitInvokeCallback(callback))
        }
    }

    /**
     * invoke get_price_tier
     * @param params invoke params
     * @param callback invoke callback
     */
    @Deprecated("use GET_PRODUCT_LIST")
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(52) == true) {
            runtimeDirector.invocationDispatch(52, this, params, callback)
            return
        }
        // Deprecated in favour of get_product_list. The raw params string goes to
        // ComboLoginManager, and PriceTierInvokeCallback adapts the result.
        ComboLoginManager.fetchPriceTier(params, PriceTierInvokeCallback(callback))
    }

    /**
     * invoke get_product_list
     * @param currency currency
     * @param data data
     * @param callback invoke callback
     */
    fun getProductListForInvoke(currency: String?, data: String?, callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(53) == true) {
            runtimeDirector.invocationDispatch(53, this, currency, data, callback)
            return
        }
        // The currency and data strings go to PriceTierManager unchanged. No tracing or timing is
        // added here.
        PriceTierManager.fetchProductList(currency, data, ProductListInvokeCallback(callback))
    }

    /**
     * invoke list_goods
     * @param authKey auth key
     * @param authKeyVersion auth key version
     * @param currency currency
     * @param goodsIdList goods id list
     * @param goodsTypeList goods type list
     * @param callback invoke callback
     */
    fun getListGoodsForInvoke(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: IInvokeCallback
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(54) == true) {
            runtimeDirector.invocationDispatch(54, this, authKey, authKeyVersion, currency, goodsIdList, goodsTypeList, callback)
            return
        }
        // elapsedRealtime is monotonic, so totalTime is not affected by changes to the wall clock.
        // Because the timer starts before the report and the fetch, both are included. For
        // example, start 120000 and callback at 120350 give 350 ms.
        val startTime = SystemClock.elapsedRealtime()

        // Goods tracing step 1 marks the request start. Step 2 is traced only in onSuccess, so the
        // failure path records timing without step 2.
        MDKTracker.traceGoodsPlatform(1) // 记录埋点- 开始

        // Reports the call under "pay_get_goods" with every raw argument. Null arguments appear as
        // null map values.
        GoodsPlatH5Report.payModuleKibanaReport(
            "pay_get_goods",
            mapOf(
                "msg" to "call function",
                "auth_key" to authKey,
                "auth_version" to authKeyVersion,
                "currency" to currency,
                "goods_id_list" to goodsIdList,
                "goods_type_list" to goodsTypeList
            )
        )
        GoodsPlatform.fetchGoods(authKey, authKeyVersion, currency, goodsIdList, goodsTypeList, object : GoodsPlatformCallBack {
            // Captures startTime and the caller's callback from the enclosing call, so each
            // request is timed on its own.
            override fun onSuccess(data: Any?) {
                val callbackDirector = listGoodsCallbackDirector
                if (callbackDirector?.isRedirect(0) == true) {
                    callbackDirector.invocationDispatch(0, this, data)
                    return
                }
                MDKTracker.traceGoodsPlatform(2) // 记录埋点- 结束

                callback.callbackSuccess("get goods list success", data)

                val totalTime = SystemClock.elapsedRealtime() - startTime

                MDKTracker.traceGoodsPlatformRecordSuccess(totalTime) // 记录埋点-耗时
            }

            override fun onFailed(code: Int, message: String?, data: Any?) {
                val callbackDirector = listGoodsCallbackDirector
                if (callbackDirector?.isRedirect(1) == true) {
                    callbackDirector.invocationDispatch(1, this, code, message, data)
                    return
                }
                // A null failure payload is replaced with {"goods_list": []}, so the caller always
                // receives an object with a goods_list array. Non-null data is passed through
                // unchanged.
                var realData = data
                if (realData == null) {
                    realData = JsonObject()
                    realData.add("goods_list", JsonArray())
                }
                callback.callback(code, message, realData)

                val totalTime = SystemClock.elapsedRealtime() - startTime

                // Even though it arrives through onFailed, code 1000 is recorded as a success
                // timing. Any other code is recorded as a failed timing. For example, code 1000
                // after 350 ms gives a success record of 350, and code 500 gives a failed record.
                if (code == 1000) {
                    MDKTracker.traceGoodsPlatformRecordSuccess(totalTime) // 记录埋点-耗时
                } else {
                    MDKTracker.traceGoodsPlatformRecordFailed(totalTime) // 记录埋点-耗时
                }
            }
        })
    }

    override fun hasForum(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(55) == true) {
            return runtimeDirector.invocationDispatch(
                55,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        // The query and open methods below are thin forwards to channelImpl behind their own
        // redirect ids, 55 to 70. The exception is hasUserCenter, which reads stored data instead.
        return channelImpl.hasForum()
    }

    override fun openForum() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(56) == true) {
            runtimeDirector.invocationDispatch(56, this, *ArrayHelper.EMPTY)
            return
        }

        channelImpl.openForum()
    }

    override fun openPersonalInfo() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(57) == true) {
            runtimeDirector.invocationDispatch(57, this, *ArrayHelper.EMPTY)
            return
        }

        channelImpl.openPersonalInfo()
    }

    override fun hasUserCenter(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(58) == true) {
            return runtimeDirector.invocationDispatch(
                58,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }
        // Answers from the enableUserCenter flag in SDKData's init data, not from channelImpl.
        return SDKData.getInstance().initData.enableUserCenter
    }

    override fun getAccountName(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(59) == true) {
            return runtimeDirector.invocationDispatch(
                59,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }

        return channelImpl.getAccountName()
    }

    override fun getAsteriskAccountName(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(60) == true) {
            return runtimeDirector.invocationDispatch(
                60,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }
        return channelImpl.getAsteriskAccountName()
    }

    /**
     * invoke open_user_center
     * @param callback invoke callback
     */
    fun openUserCenterForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(61) == true) {
            runtimeDirector.invocationDispatch(61, this, callback)
            return
        }
        // OpenUserCenterInvokeCallback adapts the user-center callback to the invoke callback.
        // openUserCenter then forwards it to channelImpl.
        openUserCenter(OpenUserCenterInvokeCallback(callback))
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(62) == true) {
            runtimeDirector.invocationDispatch(62, this, callback)
            return
        }

        channelImpl.openUserCenter(callback)
    }

    override fun closeUserCenter() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(63) == true) {
            runtimeDirector.invocationDispatch(63, this, *ArrayHelper.EMPTY)
            return
        }

        channelImpl.closeUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(64) == true) {
            return runtimeDirector.invocationDispatch(
                64,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(65) == true) {
            runtimeDirector.invocationDispatch(65, this, *ArrayHelper.EMPTY)
            return
        }

        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(66) == true) {
            return runtimeDirector.invocationDispatch(
                66,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(67) == true) {
            runtimeDirector.invocationDispatch(67, this, params)
            return
        }

        channelImpl.openScanCode(params)
    }

    override fun isAccountBindMobile(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(68) == true) {
            return runtimeDirector.invocationDispatch(
                68,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        return channelImpl.isAccountBindMobile()
    }

    override fun isAccountRealName(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(69) == true) {
            return runtimeDirector.invocationDispatch(
                69,
                this,
                *ArrayHelper.EMPTY
            ) as Boolean
        }

        return channelImpl.isAccountRealName()
    }

    override fun getBindState(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(70) == true) {
            return runtimeDirector.invocationDispatch(
                70,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }

        return channelImpl.getBindState()
    }

    /**
     * invoke bind_mobile
     * @param callback invoke callback
     */
    fun bindMobileForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(71) == true) {
            runtimeDirector.invocationDispatch(71, this, callback)
            return
        }
        // Each bind/verify invoke method wraps the caller's callback in its own adapter. The call
        // then goes to the matching member, none of which is overridden here, so it resolves to
        // the delegated interface implementation.
        bindMobile(BindMobileInvokeCallback(callback))
    }

    /**
     * invoke bind_email
     * @param callback invoke callback
     */
    fun bindEmailForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(72) == true) {
            runtimeDirector.invocationDispatch(72, this, callback)
            return
        }
        bindEmail(BindEmailInvokeCallback(callback))
    }

    /**
     * invoke bind_real_name
     * @param callback invoke callback
     */
    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(73) == true) {
            runtimeDirector.invocationDispatch(73, this, callback)
            return
        }
        bindRealName(BindRealNameInvokeCallback(callback))
    }

    /**
     * invoke verify_email
     * @param callback invoke callback
     */
    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(74) == true) {
            runtimeDirector.invocationDispatch(74, this, callback)
            return
        }
        verifyEmail(VerifyEmailInvokeCallback(callback))
    }

    /**
     * invoke open_url_with_login_status
     * @param url url need to open
     * @param actionType actionType
     */
    fun openUrlWithLoginStatusForInvoke(url: String, actionType: String) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(75) == true) {
            runtimeDirector.invocationDispatch(75, this, url, actionType)
            return
        }
        // Handled by CrossTokenWebHandler rather than channelImpl. There is no callback, so the
        // caller gets no result.
        CrossTokenWebHandler.openUrlWithLoginStatus(url, actionType)
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(76) == true) {
            runtimeDirector.invocationDispatch(76, this, callback)
            return
        }
        // Initialization is routed through checkAndInitCloudSubChannel. The success and failure
        // actions both hold the same callback, so either outcome reaches the caller.
        // SDKInitEvent(1) is logged right after this call, with empty strings for the other three
        // fields.
        channelImpl.checkAndInitCloudSubChannel(
            RealInitSuccessAction(callback),
            RealInitFailedAction(callback)
        )
        ComboTracker.log(
            SDKInitEvent(1),
            "",
            "",
            ""
        )
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(77) == true) {
            runtimeDirector.invocationDispatch(77, this, callback)
            return
        }
        // Both tracker events and the CN login lifecycle id, seeded with the device id, are set
        // before channelImpl.login. This way the id already exists while the channel login runs.
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())
        channelImpl.login(callback)
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(78) == true) {
            runtimeDirector.invocationDispatch(78, this, callback)
            return
        }
        channelImpl.switchRole(SwitchRoleCallback(callback))
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(79) == true) {
            runtimeDirector.invocationDispatch(79, this, callback)
            return
        }
        // A null callback stays null. A non-null one is wrapped in LogoutWrapperCallback, and the
        // wrapper is what reaches channelImpl.
        val wrapperCallback = if (callback == null) {
            null
        } else {
            LogoutWrapperCallback(callback)
        }
        // The confirm dialog is shown when the channel has no logout dialog or no logout
        // implementation. LogoutConfirmAction gets both the original and the wrapped callback,
        // either of which may be null. For other logout types the channel is called directly with
        // the wrapper.
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG || channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT) {
            val notice: String = PlatformTools.getString("combo_account_ensure_logout")
            val leftBtnText: String = PlatformTools.getString("combo_platform_cancel")
            val rightBtnText: String = PlatformTools.getString("combo_platform_ensure")
            val confirmAction = LogoutConfirmAction(callback, wrapperCallback)
            CommonUIManager.showDefaultConfirm(
                notice,
                leftBtnText,
                rightBtnText,
                confirmAction
            )
        } else {
            channelImpl.logout(wrapperCallback)
        }
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(80) == true) {
            runtimeDirector.invocationDispatch(80, this, callback)
            return
        }
        // Unlike logout, the callback is not wrapped, and no dialog is ever shown here.
        channelImpl.logoutWithoutConfirm(callback)
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(81) == true) {
            runtimeDirector.invocationDispatch(81, this, uid, token, account)
            return
        }
        channelImpl.setAccount(uid, token, account)
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(82) == true) {
            runtimeDirector.invocationDispatch(82, this, callback)
            return
        }
        channelImpl.checkAntiAddiction(callback)
    }

    override fun setEnvironment(env: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(83) == true) {
            runtimeDirector.invocationDispatch(83, this, env)
            return
        }
        // env is not passed to channelImpl directly. The success and failure actions both carry it
        // through checkAndInitCloudSubChannel, as realInit does with its callback.
        channelImpl.checkAndInitCloudSubChannel(
            SetEnvironmentSuccessAction(env),
            SetEnvironmentFailedAction(env)
        )
    }

    override fun getRoleId(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(84) == true) {
            return runtimeDirector.invocationDispatch(
                84,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }

        // Reads from SDKData's shared gameData. Of the fields read by these three getters, only
        // serverId is written in this object, by setServerIdForInvoke.
        return SDKData.getInstance().gameData.roleId
    }

    override fun getServerId(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(85) == true) {
            return runtimeDirector.invocationDispatch(
                85,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }

        return SDKData.getInstance().gameData.serverId
    }

    override fun getRoleLevel(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(86) == true) {
            return runtimeDirector.invocationDispatch(
                86,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }

        return SDKData.getInstance().gameData.roleLevel
    }

    private fun enterGameSuccess(specialParams: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(87) == true) {
            runtimeDirector.invocationDispatch(87, this, specialParams)
            return
        }
        // Order: role info is given to the internal tracer, the enter-game tracker event is
        // logged, and ComboLoginManager is notified with the same params. After that,
        // anti-addiction and fatigue tracking start, and the onForeground and onBackground
        // observers later restart and stop or pause them.
        SDKInternalTracer.setGameRoleInfo(specialParams)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.enterGameSuccess(specialParams)
        // 防沉迷和疲劳值游戏入场
        AntiIndulgenceManager.getInstance().start()
        FatigueRemindManager.start(ComboApplication.context)
    }

    /**
     * Routes invoke calls by function name to the account module.
     */
    object Dispatcher : IComboDispatcher {

        /**
         * Dispatcher's own redirect hook, separate from AccountModule.m__m: id 0 replaces invoke
         * and id 1 replaces invokeReturn.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(functionName: String, params: String?, index: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(0) == true) {
                runtimeDirector.invocationDispatch(0, this, functionName, params, index)
                return
            }
            // A null params becomes "". Text that fails to parse, including "", gives an empty
            // JSONObject, so optString returns "" and optInt returns 0 for missing keys. For
            // example, {"amount":600} yields amount 600 and product_id "". Some branches take the
            // raw paramsStr instead of the parsed fields.
            val paramsStr = params ?: ""
            val jsonObject = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Names are matched exactly. Each branch that takes a callback builds a
            // DefaultInvokeCallback from the caller's index, the function name and "login".
            // Branches without a callback, such as create_role or open_forum, give the caller no
            // reply.
            when (functionName) {
                "level_up" -> AccountModule.levelUpForInvoke(paramsStr)
                "scan_code" -> AccountModule.openScanCode(paramsStr)
                "close_user_center" -> AccountModule.closeUserCenter()
                "set_account" -> AccountModule.setAccount(
                    jsonObject.optString("uid"),
                    jsonObject.optString("token"),
                    jsonObject.optString("account")
                )
                "logout" -> AccountModule.logoutForInvoke(DefaultInvokeCallback(index, "logout", "login"))
                "enter_game" -> AccountModule.enterGameForInvoke(
                    paramsStr,
                    DefaultInvokeCallback(index, "enter_game", "login")
                )
                "bind_mobile" -> AccountModule.bindMobileForInvoke(DefaultInvokeCallback(index, "bind_mobile", "login"))
                "create_role" -> AccountModule.createRoleForInvoke(paramsStr)
                "verify_email" -> AccountModule.verifyEmailForInvoke(DefaultInvokeCallback(index, "verify_email", "login"))
                "pay" -> AccountModule.payForInvoke(
                    jsonObject.optInt("amount"),
                    jsonObject.optString("product_id"),
                    jsonObject.optString("currency"),
                    jsonObject.optString("product_name"),
                    jsonObject.optString("product_desc"),
                    jsonObject.optString("expend"),
                    jsonObject.optString("order_id"),
                    jsonObject.optString("notify_url"),
                    jsonObject.optString("price_tier"),
                    jsonObject.optString("goods_plat"),
                    jsonObject.optString("biz_meta"),
                    DefaultInvokeCallback(index, "pay", "login")
                )
                "bind" -> AccountModule.guestBindPhoneForInvoke(DefaultInvokeCallback(index, "bind", "login"))
                "exit" -> AccountModule.exitForInvoke(DefaultInvokeCallback(index, "exit", "login"))
                "init" -> AccountModule.realInitForInvoke(DefaultInvokeCallback(index, "init", "login"))
                "login" -> AccountModule.loginForInvoke(DefaultInvokeCallback(index, "login", "login"))
                "open_personal_info" -> AccountModule.openPersonalInfo()
                "open_forum" -> AccountModule.openForum()
                "list_goods" -> AccountModule.getListGoodsForInvoke(
                    jsonObject.optString("auth_key"),
                    jsonObject.optString("auth_version"),
                    jsonObject.optString("currency"),
                    jsonObject.optString("goods_id_list"),
                    jsonObject.optString("goods_type_list"),
                    DefaultInvokeCallback(index, "list_goods", "login")
                )
                "bind_real_name" -> AccountModule.bindRealNameForInvoke(
                    DefaultInvokeCallback(index, "bind_real_name", "login")
                )
                "set_server_id" -> AccountModule.setServerIdForInvoke(paramsStr)
                "bind_email" -> AccountModule.bindEmailForInvoke(DefaultInvokeCallback(index, "bind_email", "login"))
                "get_product_list" -> AccountModule.getProductListForInvoke(
                    jsonObject.optString("currency"),
                    jsonObject.optString("data"),
                    DefaultInvokeCallback(index, "get_product_list", "login")
                )
                "check_device_limit" -> AccountModule.checkDeviceLimitForInvoke(
                    paramsStr,
                    DefaultInvokeCallback(index, "check_device_limit", "login")
                )
                "open_customer_service" -> AccountModule.openCustomerService()
                "will_enter_game" -> AccountModule.willEnterGameForInvoke(
                    paramsStr,
                    DefaultInvokeCallback(index, "will_enter_game", "login")
                )
                "get_price_tier" -> AccountModule.getPriceTierForInvoke(
                    paramsStr,
                    DefaultInvokeCallback(index, "get_price_tier", "login")
                )
                "open_user_center" -> AccountModule.openUserCenterForInvoke(
                    DefaultInvokeCallback(index, "open_user_center", "login")
                )
                "open_url_with_login_status" -> AccountModule.openUrlWithLoginStatusForInvoke(
                    jsonObject.optString("url"),
                    jsonObject.optString("actionType")
                )
                "logout_without_confirm" -> AccountModule.logoutWithoutConfirmForInvoke(
                    DefaultInvokeCallback(index, "logout_without_confirm", "login")
                )
                "switch_role" -> AccountModule.switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role", "login"))
                else -> {
                    // An unknown name is answered with -10 only when index is 0 or more; a
                    // negative index gets no reply.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "", "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(1) == true) {
                return runtimeDirector.invocationDispatch(1, this, functionName, params) as String
            }
            val paramsStr = params ?: ""
            try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Boolean answers are returned as the strings "true" or "false", and name or
            // bind-state strings are returned as they come. Every known name returns inside the
            // when block.
            when (functionName) {
                "is_account_bind_mobile" -> return AccountModule.isAccountBindMobile().toString()
                "get_asterisk_name" -> return AccountModule.getAsteriskAccountName()
                "has_scan_func" -> return AccountModule.hasScanLogin().toString()
                "has_user_center" -> return AccountModule.hasUserCenter().toString()
                "get_bind_state" -> return AccountModule.getBindState()
                "has_forum" -> return AccountModule.hasForum().toString()
                "is_account_real_name" -> return AccountModule.isAccountRealName().toString()
                "has_customer_service" -> return AccountModule.hasCustomerService().toString()
                "get_account_name" -> return AccountModule.getAccountName()
            }
            // For an unknown name, returns a JSON string whose ret is the string "-10", not a
            // number. javaClass.name here is the Dispatcher class name, so msg names Dispatcher
            // rather than the function's owner.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
