/*
 * Stand-in for the sign-in and billing SDK that MDKCNModule wraps (its services are not rebuilt).
 * Sign-in answers the account that the run gives its back end (the stand-in server's "/user/account"
 * routes, data "account"); its pages (user center, bind and verify pages) open nothing and answer
 * as closed, with the account's state as its back end then tells it; the billing answers unpaid
 * unless a test's own call sets paid.
 */
package com.landaRen.sdk.platform

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Order
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import java.io.IOException
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class MiHoYoSDKProxy private constructor() {

    private val main = Handler(Looper.getMainLooper())
    private var config: GameConfig? = null
    /** uid and token kept for the next login. */
    private var autoLogin: Pair<String, String>? = null

    /** Set by a test's own call (internal: out of the game's and the host runner's reach): the billing then answers paid. */
    internal var paid = false

    /** The role the game entered with: region and user id. */
    var enteredGame: Pair<String, String>? = null
        private set

    private val account: JSONObject?
        get() = MDKAccountManager.getCurrentAccount()?.info

    fun init(activity: Activity?, config: GameConfig, callback: InitCallback) {
        this.config = config
        main.post { callback.onSuccess() }
    }

    /** The pages that would show over it are not rebuilt. */
    fun setActivity(activity: Activity?) {
    }

    fun setEnv() {
    }

    fun login(callback: LoginCallback) {
        val config = config ?: return callback.onFailed(-1, "sdk not initialized")
        val body = JSONObject().put("device", config.deviceId)
        autoLogin?.let { (uid, token) -> body.put("uid", uid).put("token", token) }
        passport("login", body) { data, error ->
            if (data == null) return@passport callback.onFailed(-1, error)
            signIn(data)
            autoLogin = data.optString("uid") to data.optString("token")
            callback.onSuccess(data.optString("uid"), data.optString("token"), data.optBoolean("guest"), data.optBoolean("is_new"), false)
        }
    }

    private fun signIn(data: JSONObject?) {
        MDKAccountManager.setCurrentAccount(data?.let { MDKAccountManager.Account(it) })
        MDKConfig.getInstance().accountId = data?.optString("uid")
        MDKConfig.getInstance().accountType = data?.optInt("type", 1)?.toString()
    }

    fun canAutoLogin(): Boolean = autoLogin != null

    fun setAutoLoginTokenAndUid(uid: String?, token: String?, account: String?) {
        autoLogin = (uid ?: "") to (token ?: "")
    }

    fun logout(callback: LogoutCallback) {
        signIn(null)
        autoLogin = null
        main.post { callback.onSuccess() }
    }

    fun switchRole(callback: LogoutCallback) = logout(callback)

    /** A guest's account becomes a formal one at the back end. */
    fun bind(callback: BindCallback) {
        val current = account ?: return callback.onFailed("not signed in")
        passport("guest_bind", JSONObject().put("uid", current.optString("uid")).put("token", current.optString("token"))) { data, error ->
            if (data == null) return@passport callback.onFailed(error ?: "bind failed")
            signIn(JSONObject(current.toString()).put("uid", data.optString("aid")).put("token", data.optString("token")).put("guest", false))
            autoLogin = data.optString("aid") to data.optString("token")
            callback.onSuccess(data.optString("guest_id"), data.optString("aid"), data.optString("token"))
        }
    }

    fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        Log.i(TAG, "user center page (not rebuilt): closed")
        main.post { callback.onClose() }
    }

    fun openPersonalInfo() {
        Log.i(TAG, "personal info page (not rebuilt)")
    }

    val isCurrentAccountBindMobile: Boolean
        get() = !account?.optString("mobile").isNullOrEmpty()

    val isCurrentAccountRealName: Boolean
        get() = account?.optBoolean("real_name") ?: false

    /** What the account has bound, as JSON. */
    val userState: String
        get() = state(account).toString()

    val accountName: String
        get() = account?.optString("name") ?: ""

    /** The name with its middle masked. */
    val desenAccountName: String
        get() = accountName.let { if (it.length <= 4) it.take(1) + "***" else it.take(2) + "****" + it.takeLast(2) }

    private fun state(info: JSONObject?) = JSONObject()
        .put("mobile", !info?.optString("mobile").isNullOrEmpty())
        .put("email", !info?.optString("email").isNullOrEmpty())
        .put("email_verified", info?.optBoolean("email_verified") ?: false)
        .put("real_name", info?.optBoolean("real_name") ?: false)

    fun openBindMobileWeb(callback: (String) -> Unit) = web("bind_mobile", callback)

    fun openBindEmailWeb(callback: (String) -> Unit) = web("bind_email", callback)

    fun openRealNameWeb(callback: (String) -> Unit) = web("bind_real_name", callback)

    fun openVerifyEmailWeb(callback: (String) -> Unit) = web("verify_email", callback)

    /** A page that is not rebuilt: closed at once; the answer is the account's state at the back end. */
    private fun web(page: String, callback: (String) -> Unit) {
        Log.i(TAG, "$page page (not rebuilt): closed")
        val current = account ?: return callback(JSONObject().put("page", page).put("error", "not signed in").toString())
        passport("info", JSONObject().put("uid", current.optString("uid")).put("token", current.optString("token"))) { data, error ->
            if (data != null) signIn(JSONObject(current.toString()).apply { data.keys().forEach { put(it, data.get(it)) } })
            val answer = if (data != null) state(data) else JSONObject().put("error", error)
            callback(answer.put("page", page).toString())
        }
    }

    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        encodeOrder: String?,
        foreignSerial: String?,
        expend: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: PayCallback
    ) {
        main.post {
            if (!paid) return@post callback.onFailed(-1, "unpaid", mapOf("order_id" to (orderId ?: "")))
            val extension = JSONObject().put("goods_plat", goodsPlat).put("biz_meta", bizMeta).put("product_name", productName)
                .put("product_desc", productDesc).put("custom_extend", expend)
            val extras = mutableMapOf<String, Any>("order_id" to (orderId ?: ""), "pay_status" to "paid", "pay_type" to "stand-in")
            enteredGame?.let { (region, userId) -> extras["server_id"] = region; extras["role_id"] = userId }
            callback.onSuccess(Order(extension.toString()), extras)
        }
    }

    fun onEnterGame(region: String, userId: String) {
        enteredGame = region to userId
    }

    /** Posts body to the passport back end's account/path; answers its data, or the error, on the main thread. */
    private fun passport(path: String, body: JSONObject, answer: (JSONObject?, String?) -> Unit) {
        val request = Request.Builder().url("${SDKInfo.envInfo.userDomain}/account/$path")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        OkhttpHelper.client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { answer(null, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    JSONObject(response.use { it.body?.string() ?: "" })
                } catch (e: Exception) {
                    JSONObject().put("retcode", response.code).put("message", "HTTP ${response.code}")
                }
                main.post {
                    if (json.optInt("retcode", -1) == 0) answer(json.optJSONObject("data") ?: JSONObject(), null)
                    else answer(null, json.optString("message"))
                }
            }
        })
    }

    companion object {
        private const val TAG = "MiHoYoSDKProxy"
        private val instance = MiHoYoSDKProxy()

        @JvmStatic
        fun getInstance() = instance
    }
}
