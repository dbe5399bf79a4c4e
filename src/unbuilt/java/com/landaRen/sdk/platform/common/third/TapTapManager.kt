/*
 * Wraps the TapTap SDK login flow in one shared instance and builds the server check of the
 * credentials it returns. Building the instance initializes the SDK with the configured client id
 * and registers one SDK listener on callBackManager, which forwards each result to whatever the
 * callback field holds. The host activity has to pass its results into onActivityResult so
 * callBackManager can dispatch them. compileTaptapModel packs mac_key, kid and the client id into
 * a verify request, and the two presenter helpers subscribe to a verify call, one through a
 * progress subscriber and one without.
 */
package com.landaRen.sdk.platform.common.third

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginManager
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.TapTapLoginCallback
import com.taptap.sdk.TapTapSdk
import rx.Observable
import rx.Subscription

class TapTapManager private constructor() {

    /**
     * Fed by onActivityResult and bound to the listener registered in the init block, so SDK
     * results only arrive through this object.
     */
    val callBackManager: CallBackManager = CallBackManager.Factory.create()
    /**
     * Starts as a no-op, so results that come in before any login() call are dropped; each login()
     * replaces it, so only the latest caller is told.
     */
    var callback: (Int, LoginResponse?) -> Unit = { _, _ -> }

    companion object {
        const val TYPE_SUCCESS = 0
        const val TYPE_CANCEL = 1
        const val TYPE_ERROR = 2

        /**
         * Reading this first touches TapTapHolder, which constructs the manager and runs the init
         * block once.
         */
        val instance: TapTapManager = TapTapHolder.holder
    }

    // 静态内部类
    object TapTapHolder {
        val holder: TapTapManager = TapTapManager()
    }

    // No-op; the SDK is initialized when the instance is created.
    fun init() {
    }

    /**
     * The callback is stored before the SDK login starts so that the registered listener reports
     * to this caller; only the public_profile permission is requested.
     */
    fun login(activity: Activity?, callback: (Int, LoginResponse?) -> Unit) {
        this.callback = callback
        TapTapTracker.traceReveal()
        LoginManager.getInstance().logInWithReadPermissions(activity, "public_profile")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callBackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun compileTaptapModel(
        macKey: String,
        kid: String,
        no_regist: Boolean
    ): Observable<PhoneLoginEntity> {
        val params: MutableMap<String, Any> = HashMap()
        // access_token is a nested map that is turned into JSON and then Base64-encoded, while the
        // outer params go to HttpCompleteUtils.completeNotSign as they are.
        val accessToken: MutableMap<String, Any> = HashMap()
        accessToken["mac_key"] = macKey
        accessToken["kid"] = kid
        accessToken["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId
        params["thirdparty"] = "tp"
        params["no_regist"] = no_regist
        params["access_token"] = Base64Utils.encode(GsonUtils.toString(accessToken).toByteArray())
        return AccountService.taptapVerify(HttpCompleteUtils.completeNotSign(params))
    }

    fun compilePresenterVerify(
        activity: Activity,
        mModel: ApiContract.TapTapVerify,
        macKey: String?,
        kid: String?,
        successCallback: (PhoneLoginEntity) -> Unit,
        failCallback: (Throwable) -> Unit = {}
    ): Subscription? {
        // An empty or null macKey or kid returns null without sending a request, so callers must
        // handle a null Subscription.
        return if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) {
            null
        } else mModel.taptapVerify(macKey, kid)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
                override fun isApiExceptionShow(): Boolean {
                    return false
                }

                override fun call0(phoneLoginEntity: PhoneLoginEntity) {
                    successCallback.invoke(phoneLoginEntity)
                }

                override fun onError(e: Throwable) {
                    // The base error handling runs first, then failCallback, which does nothing
                    // unless a callback is supplied.
                    super.onError(e)
                    failCallback.invoke(e)
                }
            })
    }

    fun compileNoProgressPresenterVerify(
        activity: Activity,
        mModel: ApiContract.TapTapVerify,
        macKey: String,
        kid: String,
        successCallback: (PhoneLoginEntity) -> Unit,
        errorCallback: (Throwable) -> Unit
    ): Subscription? {
        // Same empty check as compilePresenterVerify, but this variant subscribes with
        // SimpleSubscriber instead of a progress subscriber, and errorCallback must be given.
        return if (TextUtils.isEmpty(macKey) || TextUtils.isEmpty(kid)) {
            null
        } else mModel.taptapVerify(macKey, kid)
            .subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                override fun call(phoneLoginEntity: PhoneLoginEntity) {
                    successCallback.invoke(phoneLoginEntity)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorCallback.invoke(e)
                }
            })
    }

    init {
        // Runs once when the instance is built and reads the activity from MDKConfig, so MDKConfig
        // must already hold an activity before instance is first read.
        TapTapSdk.sdkInitialize(
            MDKConfig.getInstance().activity.applicationContext,
            MDKConfig.getInstance().gameConfig.taptapClientId
        )
        LoginManager.getInstance()
            .registerCallback(callBackManager, object : TapTapLoginCallback<LoginResponse> {
                override fun onSuccess(loginResult: LoginResponse) {
                    callback.invoke(TYPE_SUCCESS, loginResult)
                }

                // Cancel and error both pass a null response and log REASON_THIRD_FAIL; they
                // differ only in the toast text and in the type code sent.
                override fun onCancel() {
                    callback.invoke(TYPE_CANCEL, null)
                    ToastUtils.show(MDKTools.getString("login_cancel"))
                    TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
                }

                override fun onError(throwable: Throwable) {
                    // 失败或错误
                    callback.invoke(TYPE_ERROR, null)
                    TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
                    ToastUtils.show(MDKTools.getString("login_failed"))
                }
            })
    }
}
