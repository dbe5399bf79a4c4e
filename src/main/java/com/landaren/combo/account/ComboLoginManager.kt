package com.landaren.combo.account

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.data.InitData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.landaren.combo.base.IInvokeCallback
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * The account's side at the combo server: the combo login of a channel's account, the game's role,
 * orders, price tiers and the device limit. Requests run off the main thread; every answer comes
 * back on it.
 */
object ComboLoginManager {

    interface IComboLoginCallback {
        fun onSuccess(response: IAccountModule.ComboLoginResponseEntity?, isForeignHoyo: Boolean)

        fun onFailed(exception: Exception?)
    }

    interface IComboLoginVerifyCallback {
        fun onSuccess(response: IAccountModule.ComboLoginResponseEntity?)

        fun onFailed(exception: Exception?)
    }

    /** What the latest combo login verified; data is the server's whole answer. */
    class LoginVerifyEntity(val openId: String, val comboToken: String, val accountType: String, val data: String?)

    /**
     * With one thread, requests run one at a time in the order they were made, so their answers
     * are posted in that order too.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    private var accountModule: BaseChannelAccountModule? = null
    private var logoutCallback: ComboLogoutCallback? = null
    private var loginVerifyEntity: LoginVerifyEntity? = null

    fun setAccountModuleImpl(module: BaseChannelAccountModule) {
        accountModule = module
    }

    fun setComboLogoutCallback(callback: ComboLogoutCallback) {
        logoutCallback = callback
    }

    /** Nothing in this build tells these listeners anything: the login has no auto-login loading or stages to show. */
    fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?) {
    }

    fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?) {
    }

    fun getLoginVerifyEntity(): LoginVerifyEntity? = loginVerifyEntity

    /** Posts params to the combo server's API urlId and answers on the main thread (null: no answer). */
    internal fun request(urlId: String, params: Map<String, Any?>, answer: (ComboNetClient.ComboResponse<JsonObject>?) -> Unit) {
        // executeCall blocks until the server answers, which is why it runs here and not on the
        // main thread.
        executor.execute {
            val response = ComboNetClient.default().requestWithUrlId(urlId)
                .withRequestConfig(ComboNetClient.RequestConfig(params)).executeCall(JsonObject::class.java)
            // Even a null response is posted, so every caller hears back exactly once.
            main.post { answer(response) }
        }
    }

    /** The answer's data to the game, or its error. */
    internal fun answer(response: ComboNetClient.ComboResponse<JsonObject>?, callback: DataInvokeCallback) = when {
        // A null response means no answer at all. It is reported as -1 "network error".
        response == null -> callback.onFailed(-1, "network error")
        response.isSuccess -> callback.onSuccess(response.data)
        else -> callback.onFailed(response.retcode, response.message)
    }

    /**
     * For example, retcode 1001 with message "bad token" gives "1001 bad token".
     */
    private fun failure(response: ComboNetClient.ComboResponse<*>?) =
        RuntimeException(response?.let { "${it.retcode} ${it.message}" } ?: "network error")

    /** The game's JSON params as a map; anything else as none. */
    private fun paramsOf(params: String?): Map<String, Any?> = try {
        // A null, empty or non-JSON string throws here and yields no params.
        val json = JSONObject(params ?: "")
        json.keys().asSequence().associateWith { json.opt(it) }
    } catch (e: Exception) {
        emptyMap()
    }

    /** The switches of this app (SDKData.initData); done gets null once they are set, or the failure. */
    fun fetchInitData(done: (Exception?) -> Unit) {
        request("initConfig", emptyMap()) { response ->
            val data = response?.takeIf { it.isSuccess }?.data ?: return@request done(failure(response))
            SDKData.getInstance().initData = InitData(
                data.get("enable_user_center")?.asBoolean ?: false,
                data.get("qr_enabled")?.asBoolean ?: false
            )
            done(null)
        }
    }

    fun login(channelData: JSONObject, callback: IComboLoginCallback) {
        // The whole channel answer goes as one JSON string under "data".
        request("comboLogin", mapOf("data" to channelData.toString())) { response ->
            val data = response?.takeIf { it.isSuccess }?.data ?: return@request callback.onFailed(failure(response))
            val entity = entity(channelData, data)
            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
            // If the server leaves out foreign_hoyo, it counts as false.
            callback.onSuccess(entity, entity.data.optBoolean("foreign_hoyo"))
        }
    }

    /** A combo login of the channel's changed account; the signed-in user becomes that account. */
    fun verify(channelData: JSONObject, callback: IComboLoginVerifyCallback) {
        // This uses the same endpoint as login. Only here is the stored user data replaced.
        request("comboLogin", mapOf("data" to channelData.toString())) { response ->
            val data = response?.takeIf { it.isSuccess }?.data ?: return@request callback.onFailed(failure(response))
            val entity = entity(channelData, data)
            val old = SDKData.getInstance().userData
            // The guest flag comes from the server's answer, and isNew is kept from the previous
            // user, false if there was none.
            SDKData.getInstance().userData = com.torvinor.module.platform.data.UserData(
                entity.data.optBoolean("guest"), old?.isNew ?: false, entity.data
            )
            callback.onSuccess(entity)
        }
    }

    private fun entity(channelData: JSONObject, data: JsonObject): IAccountModule.ComboLoginResponseEntity {
        // This turns Gson's tree into org.json by way of its text.
        val json = JSONObject(data.toString())
        val entity = IAccountModule.ComboLoginResponseEntity(
            IAccountModule.ChannelLoginResponseEntity(
                channelData.optString("token"), channelData.optString("uid"),
                channelData.optBoolean("guest"), channelData.optBoolean("is_new_register")
            ),
            json.optString("open_id"), json.optString("combo_token"), SDKInfo.deviceId(), SDKInfo.channelId,
            SDKInfo.envInfo.appId, json.optString("account_type"), json
        )
        // Every call replaces the stored login, so this must run only on a successful answer.
        loginVerifyEntity = LoginVerifyEntity(entity.openId, entity.comboToken, entity.accountType, json.toString())
        return entity
    }

    /** The role's values from the game's params: role_id, role_level, server_id. */
    fun resolveUserData(params: String?) {
        val json = paramsOf(params)
        val gameData = SDKData.getInstance().gameData
        // Only keys that are present overwrite. For example, role_level 30 becomes "30", and a
        // missing server_id keeps the old value.
        json["role_id"]?.let { gameData.roleId = it.toString() }
        json["role_level"]?.let { gameData.roleLevel = it.toString() }
        json["server_id"]?.let { gameData.serverId = it.toString() }
    }

    fun enterGameSuccess(params: String?) {
        // The role must be stored first, because the lifecycles read it from gameData.
        resolveUserData(params)
        val gameData = SDKData.getInstance().gameData
        ComboInternal.gameLifecycles().forEach { it.onGameEnter(gameData.roleId, gameData.serverId) }
    }

    fun exitGameSuccess() {
        ComboInternal.gameLifecycles().forEach { it.onGameExit() }
    }

    /** The user logged out (or switched role): the combo login ends, and so do the play-time checks. */
    fun loggedOut() {
        // The state is cleared before any listener hears, so one reading it finds no login.
        loginVerifyEntity = null
        SDKData.getInstance().userData = null
        AntiIndulgenceManager.getInstance().stop()
        FatigueRemindManager.stop()
    }

    /** The sign-in SDK's account changed: logged out, and the game is told. */
    fun accountSwitched() {
        loggedOut()
        // With no logout callback set, the user is still logged out, but the game is not told.
        logoutCallback?.onLogout()
    }

    /** Whether this device may still play with the account: the server keeps the account's devices. */
    fun checkDeviceLimit(params: String?, callback: IInvokeCallback) {
        request("deviceLimit", paramsOf(params)) { answer(it, DataInvokeCallback(callback, "check device limit")) }
    }

    fun fetchPriceTier(params: String?, callback: PriceTierInvokeCallback) {
        request("priceTier", paramsOf(params)) { answer(it, callback) }
    }

    fun createOrderId(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        ext: Map<String, Any?>?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: CreateOrderIdCallback
    ) {
        val gameData = SDKData.getInstance().gameData
        // The account and role are read at call time, so an order made before enterGameSuccess
        // carries the old role. Null values are sent as null.
        val params = hashMapOf<String, Any?>(
            "amount" to amount, "product_id" to gameProductId, "currency" to currency,
            "product_name" to productName, "product_desc" to productDesc, "order_id" to orderId,
            "notify_url" to notifyUrl, "price_tier" to priceTier, "expend" to expend, "goods_plat" to goodsPlat,
            "biz_meta" to bizMeta, "account" to accountModule?.getAccountId(), "role_id" to gameData.roleId,
            "server_id" to gameData.serverId
        )
        // Ext goes in last, so a same-named key replaces a field. For example, ext "amount"
        // overrides amount.
        ext?.let { params.putAll(it) }
        request("createOrder", params) { response ->
            val data = response?.takeIf { it.isSuccess }?.data
                ?: return@request callback.onFailed(response?.retcode ?: -1, response?.message ?: "network error")
            // foreign_serial and encode_order may be missing, and then they come back as null.
            callback.onSuccess(data.get("order_no").asString, data.get("foreign_serial")?.asString, data.get("encode_order")?.asString)
        }
    }
}
