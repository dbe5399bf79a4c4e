/*
 * Runs a GeeTest captcha check for the login and risk flows and reports the outcome through
 * GeeVerifyCallback. loginGeeTest parses a JSON string into a GeeVerifyEntity, while riskGeeTest
 * takes the entity ready-made. Each wraps the caller's callback in a private GeeTestCallback and
 * passes it to startGeeTest, which uses the v4 client when entity.useV4() is true and the v3
 * custom flow otherwise. Failures reach the caller as code -20052 with one fixed message. Closing
 * the captcha reaches the caller as onCancel.
 */
package com.landaren.platform.account.sdk.jiyan

import android.app.Activity
import android.app.Dialog

import com.geetest.captcha.GTCaptcha4Client
import com.geetest.captcha.GTCaptcha4Config
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.geetest.sdk.utils.GT3ServiceNode
import com.google.gson.Gson
import com.landaren.platform.account.sdk.entity.GeeVerifyEntity
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.ui.IPorteGeeVerifyEventListener
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

import org.json.JSONObject

object JiyanUtils {
    private var startTimeStamp: Long = 0

    private var listener: IPorteGeeVerifyEventListener? = null

    fun registerGeeVerifyEventListener(listener: IPorteGeeVerifyEventListener) {
        this.listener = listener
    }

    /**
     * Runs once, on first access to the object. Throwable is caught so that a missing or
     * mismatched SDK class leaves both version strings at their initial values, and the report is
     * still sent.
     */
    init {
        var gt3Version = ""
        var gt4Version = ""
        try {
            gt3Version = GT3GeetestUtils.getVersion()
            gt4Version = GTCaptcha4Client.getVersion()
        } catch (_: Throwable) {
        }
        PorteH5logUtils.report(
            "jiyan", "init", hashMapOf(
                "gt3_version" to gt3Version, "gt4_version" to gt4Version
            )
        )
    }

    fun loginGeeTest(activity: Activity, aigisJson: String?, callback: GeeVerifyCallback) {
        var geeVerifyEntity: GeeVerifyEntity? = null
        try {
            // Gson returns null for a null string. Malformed JSON throws, which is logged here and
            // leaves the entity null, so both cases end in the failure branch below.
            geeVerifyEntity = Gson().fromJson(aigisJson, GeeVerifyEntity::class.java)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.message)
        }
        if (geeVerifyEntity != null) {
            // Only the login path records this start time. riskGeeTest does not set it.
            startTimeStamp = System.currentTimeMillis()
            startGeeTest(
                activity,
                geeVerifyEntity,
                object : GeeTestCallback {
                    override fun onSuccess(result: String) {
                        callback.onSuccess(result)
                    }

                    override fun onClosed() {
                        callback.onCancel()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback.onFailed(code, msg)
                    }
                }
            )
        } else {
            // Notifies the global login error listener when one is set, then fails the caller with
            // the same code that captcha errors use.
            LoginManager.loginFlowErrorListener?.onGeeTestError("GeeTest param error")
            callback.onFailed(
                -20052,
                "智能验证码失败，请重试"
            )
        }
    }

    /**
     * Same adapter as loginGeeTest, but a null entity is only logged as a warning. The login error
     * listener is not told.
     */
    fun riskGeeTest(activity: Activity, geeVerifyEntity: GeeVerifyEntity?, callback: GeeVerifyCallback) {
        if (geeVerifyEntity != null) {
            startGeeTest(activity, geeVerifyEntity, object : GeeTestCallback {
                override fun onSuccess(result: String) {
                    callback.onSuccess(result)
                }

                override fun onClosed() {
                    callback.onCancel()
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.onFailed(code, msg)
                }
            })
        } else {
            PorteLogUtils.reportWarning("GeeTest param error")
            callback.onFailed(
                -20052,
                "智能验证码失败，请重试"
            )
        }
    }


    private fun startGeeTest(
        activity: Activity,
        entity: GeeVerifyEntity,
        callback: GeeTestCallback
    ) {
        // The entity decides the captcha version. Both branches feed results into the same
        // GeeTestCallback.
        if(entity.useV4()){
            startGeeTestV4(activity,entity, callback)
        }else{
            val geeTest = GT3GeetestUtils(activity)
            val gt3ConfigBean = GT3ConfigBean()
            gt3ConfigBean.pattern = 1
            //设置是否可以点击屏幕边缘关闭验证码
            gt3ConfigBean.isCanceledOnTouchOutside = false
            //设置语言，如果为null则使用系统默认语言
            gt3ConfigBean.lang = null
            //设置加载webview的超时时间
            gt3ConfigBean.timeout = 10000
            //设置webview请求超时(用户点选或滑动完成后，前端请求后端接口的超时时间)
            gt3ConfigBean.webviewTimeout = 10000
            gt3ConfigBean.gt3ServiceNode = GT3ServiceNode.NODE_IPV6
            //设置自定义流程
            gt3ConfigBean.listener = object : GT3Listener() {
                override fun onReceiveCaptchaCode(code: Int) {
                }

                override fun onStatistics(result: String?) {
                }

                override fun onClosed(num: Int) {
                    callback.onClosed()
                }

                // Left empty because in the custom flow the result arrives through onDialogResult
                // instead.
                override fun onSuccess(result: String?) {
                }

                // The v3 error details are dropped, and every failure becomes -20052.
                override fun onFailed(errorBean: GT3ErrorBean?) {
                    callback.onFailed(
                        -20052,
                        "智能验证码失败，请重试"
                    )
                }

                // In the custom flow the SDK calls this when the user starts verification. The
                // whole entity is serialized by Gson into the api1 JSON before getGeetest loads
                // the captcha.
                override fun onButtonClick() {
                    //自定义流程下由业务方提供api1的参数
                    gt3ConfigBean.setApi1Json(JSONObject(Gson().toJson(entity)))
                    geeTest.getGeetest()
                }

                // The result is forwarded before the success dialog is shown. A null result is
                // passed on as an empty string.
                override fun onDialogResult(result: String?) {
                    callback.onSuccess(result ?: "")
                    geeTest.showSuccessDialog()
                }
            }
            //配置bean文件也可以在oncreate初始化
            geeTest.init(gt3ConfigBean)
            //启动验证
            geeTest.startCustomFlow()
        }
    }

    private fun startGeeTestV4(
        activity: Activity,
        entity: GeeVerifyEntity,
        callback: GeeTestCallback
    ) {
        val botInfo = GTCaptcha4Config.Builder()
        val gt4Param = JSONObject()
        gt4Param.put("session_id", entity.sessionId)
        botInfo.setCanceledOnTouchOutside(false).setTimeOut(10000)
        botInfo.setParams(
            mapOf(
                "riskType" to entity.riskType(),
                "userInfo" to gt4Param.toString(),
                "loading" to "",
                "hideSuccess" to true,
                "bgColor" to "rgba(0,0,0,0)"
            )
        )
        botInfo.setDialogShowListener(object : GTCaptcha4Client.OnDialogShowListener {
            override fun actionBeforeDialogShow(dialog: Dialog?) {
            }

            override fun actionAfterDialogShow(dialog: Dialog?) {
            }
        })
        // All listeners are registered before verifyWithCaptcha runs at the end of this method, so
        // no result can arrive unhandled.
        val client = GTCaptcha4Client.getClient(activity)
        client.init(entity.gtId(), botInfo.build())
        //注册验证码结果回调监听器
        client.addOnSuccessListener { isSuccess, result ->
            //验证是否成功
            if (isSuccess) {
                // A false isSuccess produces no callback from this listener.
                callback.onSuccess(result ?: "")
            }
        }
        client.addOnFailureListener { msg ->
            var errResult: JSONObject? = null
            try {
                // If msg is not valid JSON, errResult stays null and code is null, so the failure
                // branch runs. Kotlin's nullable toString then yields the text "null" for the
                // alarm and the listener.
                errResult = JSONObject(msg)
            } catch (_: Exception) {
            }
            val code: String? = errResult?.optString("code", "")
            // The code treats this error code as the user closing the captcha, which the caller
            // receives as onCancel rather than a failure.
            if (code == "-14460") {
                //关闭验证码UI
                callback.onClosed()
            } else {
                PorteH5logUtils.alarm(
                    "jiyan",
                    "gt4_verify",
                    -1,
                    errResult.toString()
                )
                LoginManager.loginFlowErrorListener?.onGeeTestError(errResult.toString())
                callback.onFailed(
                    -20052,
                    "智能验证码失败，请重试"
                )
            }

        }
        client.verifyWithCaptcha()
    }

    /**
     * A shared result shape for the v3 and v4 paths, which the public methods adapt to
     * GeeVerifyCallback.
     */
    private interface GeeTestCallback {
        fun onSuccess(result: String)
        fun onClosed()
        fun onFailed(code: Int, msg: String)
    }

    /**
     * Implemented by callers. onSuccess receives the captcha result string, which is empty when
     * the SDK returned null.
     */
    interface GeeVerifyCallback {
        fun onSuccess(aigis: String? = "")
        fun onCancel()
        fun onFailed(code: Int, msg: String)
    }
}
