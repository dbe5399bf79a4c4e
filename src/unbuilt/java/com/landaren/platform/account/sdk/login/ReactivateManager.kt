/*
 * Runs the re-activation step of login for an account that is in its deletion confirmation period.
 * dealReactiveProcess picks one of two dialogs, a plain account dialog or a business-account
 * dialog, and shows it through the handler registered in PorteCustomUIHelper. Confirming sends a
 * network request. A plain re-activation can lead on to the business dialog when the server says a
 * business account is also being deleted. Successful responses go through
 * LoginManager.processRisk, then afterReactivate or afterReactivateAndRisk, which build the
 * account, deal with real-name requirements and finish with checkSwitchAccountMys. closeAction is
 * passed true on success and false on failure, and every step sends a tracking report keyed by
 * login type.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.ReactivateBaseInfo
import com.landaren.platform.account.sdk.bean.ReactivateBizInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.OneKeyLoginStage
import com.landaren.platform.account.sdk.constant.PwdLoginStage
import com.landaren.platform.account.sdk.constant.SmsLoginStage
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.report.PorteUITracking
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import java.util.Locale

/**
 * Holds no fields, so all flow state travels through parameters and the listener and request
 * closures.
 */
object ReactivateManager {
    /**
     * Entry point that chooses which re-activation dialog to show from the flags on the login
     * response.
     */
    fun dealReactiveProcess(
        activity: Activity,
        loginType:LoginType,
        reactivateInfo: ReactivateBaseInfo,
        loginEntity: LoginEntity? = null,
        callback: ILoginCallback?=null
    ){
        // Only an explicit false selects the plain dialog. A null loginEntity, a null
        // reactivateInfoEntity, a null flag or true all fall through to the business dialog.
        if (loginEntity?.reactivateInfoEntity?.deletingBizAccount == false) {
            showReactivateDialog(activity, loginType,reactivateInfo,loginEntity, callback)
        } else {
            // The business info is copied from the login response. With a null loginEntity it
            // becomes ReactivateBizInfo(null, null, null), which the dialog shows as an empty
            // business name and 0 days.
            showReactivateBizDialog(activity, loginType, reactivateInfo, ReactivateBizInfo(loginEntity?.reactivateInfoEntity?.ticket, loginEntity?.reactivateInfoEntity?.reactivateBiz, loginEntity?.reactivateInfoEntity?.deleteAfterDays),loginEntity, callback)
        }

    }

    /**
     * Shows the business-account dialog, whose text is filled with the business name and the
     * length of the deletion period. On confirm it calls reactivateBizAccount; on cancel it ends
     * the login with a cancel code.
     */
    private fun showReactivateBizDialog(
        activity: Activity,
        loginType: LoginType,
        reactivateInfo: ReactivateBaseInfo,
        reactivateBizInfo: ReactivateBizInfo,
        loginEntity: LoginEntity? = null,
        callback: ILoginCallback?=null
    ) {
        reportReactivateBizOpenView(reactivateInfo.loginType)
        // Missing values get display defaults instead of failing.
        val reactivateBiz = reactivateBizInfo.reactivateBiz ?: ""
        val deleteAfterDays = reactivateBizInfo.deleteAfterDays?.toLong() ?: 0L
        // Negative day counts are clamped for display: -2 becomes 0, 7 stays 7, and null has
        // already become 0.
        val deleteAfterDaysLong = if (deleteAfterDays < 0) {
            0L
        } else {
            deleteAfterDays
        }

        // If no handler is registered, the safe call skips the dialog, and neither the report nor
        // the callback below is reached.
        PorteCustomUIHelper.getReactivateViewHandler()?.invoke(
            activity,
            loginType,
            "账号注销中",
            String.format(Locale.getDefault(),
                "当前%s账号正在“注销确认期”中\n是否重新激活账号并登录？\n请注意，重新激活后注销流程将取消。\n" +
                        "※注销确认期为自提交注销起%d天内。",
                reactivateBiz, deleteAfterDaysLong),
            "取消",
            "重新激活",
            object : IPorteReactivateEventListener {
                override fun onCancel() {
                    reportReactivateBizCancel(reactivateInfo.loginType)
                    // Same cancel code that the plain dialog and the account-switch cancel path
                    // pass to callback.onCancel.
                    callback?.onCancel(-20033)
                }

                override fun onConfirm(closeAction: ((Boolean) -> Unit)?) {
                    reportReactivateBizConfirm(reactivateInfo.loginType)
                    // The business ticket comes from reactivateBizInfo, not from loginEntity, so
                    // it is the one the server sent when this dialog was opened from
                    // reactivateAccount.
                    reactivateBizAccount(activity, reactivateInfo, reactivateBizInfo,loginEntity, callback, closeAction)
                }
            }
        )
    }

    /**
     * Shows the plain re-activation dialog. Its text is fixed, with a 3-day period and no business
     * name, and on confirm it calls reactivateAccount.
     */
    private fun showReactivateDialog(activity:Activity,
                                     loginType: LoginType,
                                     reactivateInfo: ReactivateBaseInfo,
                                     loginEntity: LoginEntity? = null,
                                     callback: ILoginCallback?=null){
        reportReactivateOpenView(reactivateInfo.loginType)
        PorteCustomUIHelper.getReactivateViewHandler()?.invoke(
            activity,
            loginType,
            "账号注销中",
            "当前账号正在“注销确认期”中\n是否重新激活账号并登录？\n请注意，重新激活后注销流程将取消。\n" +
                    "※注销确认期为自提交注销起3天内。",
            "取消",
            "重新激活",
            object : IPorteReactivateEventListener {
                override fun onCancel() {
                    reportReactivateCancel(reactivateInfo.loginType)
                    callback?.onCancel(-20033)
                }

                override fun onConfirm(closeAction: ((Boolean) -> Unit)?) {
                    reportReactivateConfirm(reactivateInfo.loginType)
                    reactivateAccount(activity,loginType,reactivateInfo,loginEntity,callback,closeAction)
                }
            })
    }

    /**
     * Sends the re-activation request for the plain account using the ticket from the original
     * login response. It then sorts the response, in order, into a business follow-up, a risk
     * check, a direct success, or a failure.
     */
    private fun reactivateAccount(
        act: Activity,
        loginType: LoginType,
        reactivateInfo: ReactivateBaseInfo,
        loginEntity: LoginEntity? = null, callback: ILoginCallback?=null,
        closeAction: ((Boolean) -> Unit)? = null
    ) {
        // Without an application context it fails with -20001 and an empty message before any
        // report or request.
        if (PorteInfo.getApplicationContext() == null) {
            callback?.onFailed(-20001, "")
            return
        }
        PorteReportUtils.reportReactivateStart()
        // If the service cannot be created, the method returns after the start report without
        // calling the callback or closeAction.
        val service = HttpUtils.create(
            LoginApiService::class.java,
            PorteInfo.getLoginBaseUrl()
        ) ?: return
        val paramMap = hashMapOf<String, Any?>()
        // A null ticket is still put into the map as a null value.
        paramMap["action_ticket"] = loginEntity?.reactivateInfoEntity?.ticket
        // The sign and the body are built from the same map, so both cover the same parameters.
        progressSubscribe(service.reactivateAccount(sign = RequestUtils.createSign(paramMap), body = RequestUtils.createBody(paramMap)).dispatchDefault(),
            RequestStage.LOGIN.value, {
                // Checked first: if the server says a business account is still being deleted, the
                // business dialog opens with the ticket, business name and days from this
                // response. The current dialog is closed after it.
                if (it.body()?.data?.deletingBizAccount == true) {
                    PorteReportUtils.reportReactivateFinishSucceed()
                    val reactivateBizInfo = ReactivateBizInfo(
                        it.body()?.data?.ticket,
                        it.body()?.data?.reactivateBiz,
                        it.body()?.data?.deleteAfterDays
                    )
                    showReactivateBizDialog(act, loginType, reactivateInfo, reactivateBizInfo, loginEntity, callback)
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }
                // If processRisk returns true, it has taken the response over. Its lambdas carry
                // the result: the pass lambda receives a LoginEntity for afterReactivateAndRisk,
                // and the others turn into onFailed or onCancel.
                if (LoginManager.processRisk(
                        act,
                        reactivateInfo.loginType,
                        "",
                        it,
                        {afterReactivateAndRisk(act,reactivateInfo.loginType,reactivateInfo.accountType,reactivateInfo.nickName,it,callback)},
                        {retCode,message -> callback?.onFailed(retCode,message)},
                        {errCode -> callback?.onCancel(errCode)})
                ) {
                    PorteReportUtils.reportReactivateFinishSucceed()
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }
                // On plain success, afterReactivate runs only when data is present, but
                // closeAction still gets true when data is null.
                if (it.body()?.isSuccess() == true) {
                    PorteReportUtils.reportReactivateFinishSucceed()
                    it.body()?.data?.let { data ->
                        afterReactivate(act, reactivateInfo,loginEntity, data, callback)
                    }
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }else{
                    // The code falls back to the HTTP status when the body or its retCode is
                    // missing. The message falls back to the network-error text.
                    callback?.onFailed(it.body()?.retCode ?: it.code(),
                        it.body()?.message ?: "网络异常，请检查网络环境后再试")
                    PorteReportUtils.reportReactivateFinishFailed()
                    PorteReportUtils.reportLoginFinish(false)
                    closeAction?.invoke(false)
                }
            }, {
                // Transport errors are logged under the re-activation API name, reported as a
                // client network error code, and the dialog is told the step failed.
                LoginManager.loginRequestErrorReport(
                        url = PorteInfo.getLoginBaseUrl(),
                        apiName = "account/ma-cn-passport/app/reactivateAccount",
                        msg = it.message ?: ""
                    )
                    callback?.onFailed(
                        CommonResponse.clientNetErrCode(it),
                        "网络异常，请检查网络环境后再试"
                    )
                    PorteReportUtils.reportReactivateFinishFailed()
                    PorteReportUtils.reportLoginFinish(false)
                    closeAction?.invoke(false)
            })
    }

    /**
     * 重新激活注销中的业务账号
     */
    private fun reactivateBizAccount(
        act: Activity,
        reactivateInfo: ReactivateBaseInfo,
        reactivateBizInfo: ReactivateBizInfo,
        loginEntity: LoginEntity? = null, callback: ILoginCallback?=null,
        closeAction: ((Boolean) -> Unit)? = null
    ) {
        // Business-account request. It follows the same order as reactivateAccount but has no
        // business follow-up check, and its reports use the business variants.
        if (PorteInfo.getApplicationContext() == null) {
            callback?.onFailed(-20001, "")
            return
        }
        PorteReportUtils.reportReactivateBizStart()
        val service = HttpUtils.create(
            LoginApiService::class.java,
            PorteInfo.getLoginBaseUrl()
        ) ?: return
        val paramMap = hashMapOf<String, Any?>()
        // The ticket comes from reactivateBizInfo: the login response on the direct path, or the
        // reactivateAccount response on the follow-up path.
        paramMap["action_ticket"] = reactivateBizInfo.ticket
        progressSubscribe(service.reactivateBizAccount(sign = RequestUtils.createSign(paramMap), body = RequestUtils.createBody(paramMap)).dispatchDefault(),
            RequestStage.LOGIN.value, {
                if (LoginManager.processRisk(
                        act,
                        reactivateInfo.loginType,
                        "",
                        it,
                        {afterReactivateAndRisk(act,reactivateInfo.loginType,reactivateInfo.accountType,reactivateInfo.nickName,it,callback)},
                        {retCode,message -> callback?.onFailed(retCode,message)},
                        {errCode -> callback?.onCancel(errCode)})
                ) {
                    PorteReportUtils.reportReactivateBizFinishSucceed()
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }
                if (it.body()?.isSuccess() == true) {
                    PorteReportUtils.reportReactivateBizFinishSucceed()
                    it.body()?.data?.let { data ->
                        afterReactivate(act, reactivateInfo, loginEntity, data, callback)
                    }
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }else{
                    callback?.onFailed(it.body()?.retCode ?: it.code(),
                        it.body()?.message ?: "网络异常，请检查网络环境后再试")
                    PorteReportUtils.reportReactivateBizFinishFailed()
                    PorteReportUtils.reportLoginFinish(false)
                    closeAction?.invoke(false)
                }
            }, {
                LoginManager.loginRequestErrorReport(
                        url = PorteInfo.getLoginBaseUrl(),
                        apiName = "account/ma-cn-passport/app/reactivateAccount",
                        msg = it.message ?: ""
                    )
                    callback?.onFailed(
                        CommonResponse.clientNetErrCode(it),
                        "网络异常，请检查网络环境后再试"
                    )
                    PorteReportUtils.reportReactivateBizFinishFailed()
                    PorteReportUtils.reportLoginFinish(false)
                    closeAction?.invoke(false)
            })
    }

    /**
     * Builds the signed-in account from the original login entity, updated with the token data
     * returned by re-activation. It then either starts the real-name step or finishes through the
     * account-switch check.
     */
    private fun afterReactivate(
        act: Activity,
        reactivateInfo: ReactivateBaseInfo,
        loginEntity: LoginEntity? = null,
        tokenData: LoginEntity,
        callback: ILoginCallback?
    ) {
        // When loginEntity is null, account stays null and that null is what gets set, saved or
        // returned below.
        val account = loginEntity?.toAccount()?.apply {
            loginType = reactivateInfo.loginType
            accountType = reactivateInfo.accountType
            nickName = reactivateInfo.nickName
            // The new ticket, token and real-name flag from tokenData replace the ones in the
            // original login entity, while the login and account type and nickname come from the
            // dialog info.
            update(tokenData.needRealPerson, tokenData.loginTicket, tokenData.tokenEntity)
        }
        val realNameInfo = tokenData.realNameInfoEntity
        // When real name is required, the account is set as current before the real-name step,
        // because the completion lambda reads getCurrentAccount instead of the local account.
        if (realNameInfo?.required == true) {
            PorteAccountManager.setCurrentAccount(account, false)
            if (PorteCustomUIHelper.isLoginRealNameEnable()) {
                LoginManager.loginRealName(
                    act, actionType = realNameInfo.actionType,
                    actionTicket = realNameInfo.actionTicket,
                    callback = callback
                ) {
                    callback?.onSuccess(PorteAccountManager.getCurrentAccount())
                    PorteReportUtils.reportLoginFinish(true)
                }
            } else {
                // With the real-name UI disabled, the action type is turned into a failure code
                // whose message is the action ticket. For example, "add_realname" gives -20023,
                // "update_realname" gives -20024, and anything else gives -20000.
                callback?.onFailed(
                    when (realNameInfo.actionType) {
                        "add_realname" -> {
                            -20023
                        }
                        "update_realname" -> {
                            -20024
                        }
                        else -> {
                            -20000
                        }
                    }, realNameInfo.actionTicket ?: ""
                )
            }
            // The log is sent on both real-name branches, and the return skips saveAccount, so the
            // account is only set current there.
            PorteH5logUtils.report("login", "after_reactivate", hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType))
            return
        }
        // The first lambda saves and reports the account; the second ends the login as cancelled.
        LoginManager.checkSwitchAccountMys(account, {
            PorteAccountManager.saveAccount(account)
            callback?.onSuccess(account)
            PorteReportUtils.reportLoginFinish(true)
        }, {
            callback?.onCancel(-20033)
        })
    }


    /**
     * Same finishing steps as afterReactivate, but the account is built only from the LoginEntity
     * handed back after the risk check, with login type, account type and nickname passed in as
     * plain values.
     */
    private fun afterReactivateAndRisk(
        act: Activity,
        loginType: Int,
        accountType: Int,
        nickName: String?,
        loginEntity: LoginEntity,
        callback: ILoginCallback?
    ) {
        // No update call is made here, so the tokens are those already in the risk-check entity.
        val account = loginEntity.toAccount().apply {
            this.loginType = loginType
            this.accountType = accountType
            this.nickName = nickName
        }
        val realNameInfo = loginEntity.realNameInfoEntity
        if (realNameInfo?.required == true) {
            PorteAccountManager.setCurrentAccount(account, false)
            if (PorteCustomUIHelper.isLoginRealNameEnable()) {
                LoginManager.loginRealName(
                    act, actionType = realNameInfo.actionType,
                    actionTicket = realNameInfo.actionTicket,
                    callback = callback
                ) {
                    callback?.onSuccess(PorteAccountManager.getCurrentAccount())
                    PorteReportUtils.reportLoginFinish(true)
                }
            } else {
                callback?.onFailed(
                    when (realNameInfo.actionType) {
                        "add_realname" -> {
                            -20023
                        }
                        "update_realname" -> {
                            -20024
                        }
                        else -> {
                            -20000
                        }
                    }, realNameInfo.actionTicket ?: ""
                )
            }
            // The log event name differs from afterReactivate, so the two paths can be told apart.
            PorteH5logUtils.report("login", "after_reactivate_and_risk", hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType))
            return
        }
        LoginManager.checkSwitchAccountMys(account, {
            PorteAccountManager.saveAccount(account)
            callback?.onSuccess(account)
            PorteReportUtils.reportLoginFinish(true)
        }, {
            callback?.onCancel(-20033)
        })
    }

    /**
     * Each report helper maps the integer login type to the matching tracker and stage. Types
     * other than SMS, password and one-key send nothing.
     */
    private fun reportReactivateOpenView(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.OPEN_REACTIVATE_VIEW.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.OPEN_REACTIVATE_VIEW.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.OPEN_REACTIVATE_VIEW.stage)
    }

    private fun reportReactivateCancel(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_CANCEL.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_CANCEL.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_CANCEL.stage)
    }

    private fun reportReactivateConfirm(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
    }

    /**
     * The business variants below match the three above but use the BIZ stages, so the two dialogs
     * are counted apart.
     */
    private fun reportReactivateBizOpenView(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.OPEN_REACTIVATE_BIZ_VIEW.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.OPEN_REACTIVATE_BIZ_VIEW.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.OPEN_REACTIVATE_BIZ_VIEW.stage)
    }

    private fun reportReactivateBizCancel(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_BIZ_CANCEL.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_BIZ_CANCEL.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_BIZ_CANCEL.stage)
    }

    private fun reportReactivateBizConfirm(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type)
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_BIZ_CONFIRM.stage)
        else if (loginType == LoginType.PWD_LOGIN.type)
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_BIZ_CONFIRM.stage)
        else if (loginType == LoginType.ONEKEY_LOGIN.type)
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_BIZ_CONFIRM.stage)
    }
}
