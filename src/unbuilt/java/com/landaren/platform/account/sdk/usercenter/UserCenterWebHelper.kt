/*
 * Opens the account's web user center and turns the page's result notifications into
 * IUserCenterCallback results. openWeb checks that the logged account has a mid and an aid. If a
 * cookie token is already cached it opens the page at once; otherwise it first gets one through
 * LoginManager. openUserCenter registers a "resultCallback" JS bridge, builds the page URL, syncs
 * account and token cookies, and hands the URL to the host's web handler. The account field is
 * shared state: openWeb sets it, and it is read later by getCookieList and by the password-change
 * branch, so openUserCenter depends on openWeb having run first.
 */
package com.landaren.platform.account.sdk.usercenter

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.PorteTokenManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.constant.LogoutType
import com.landaren.platform.account.sdk.constant.UserCenterStage
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import org.json.JSONObject

internal object UserCenterWebHelper {

    /**
     * Snapshot of the logged account, taken on each openWeb call. Because it is replaced on every
     * call, a page still open from an earlier call reads the newer account when its callback
     * fires.
     */
    private var account: Account? = null


    fun openWeb(
        activity: Activity,
        callback: IUserCenterCallback?,
        comboAppId: String? = null,
        isHideAddress: Boolean,
        useGameTheme: Boolean
    ) {
        val acc = PorteAccountManager.loggedAccount
        account = acc
        // A null or empty mid or aid stops here with ACCOUNT_INVALID and code -20002. It reports
        // the stage with 2, the same value the refresh-failure path uses; a successful open
        // reports 1.
        if (acc?.mid.isNullOrEmpty() || account?.aid.isNullOrEmpty()) {
            PorteReportUtils.reportAccountCenter(
                UserCenterStage.OPEN_USER_CENTER.stage,
                2
            )
            callback?.onResult(UserCenterCallbackType.ACCOUNT_INVALID, -20002, "")
            return
        }
        //cookieToken有效,可以直接打开用户中心
        if (!PorteTokenManager.obtainCookieToken().isNullOrEmpty()) {
            openUserCenter(activity, callback, comboAppId, isHideAddress, useGameTheme)
            return
        }
        //需要刷新cookieToken,刷新成功再打开用户中心
        LoginManager.getCookieTokenBySToken(object : IRefreshTokenCallback {
            override fun onSuccess(token: String) {
                openUserCenter(activity, callback, comboAppId, isHideAddress, useGameTheme)
            }

            override fun onFailed(code: Int, msg: String) {
                PorteReportUtils.reportAccountCenter(
                    UserCenterStage.OPEN_USER_CENTER.stage,
                    2
                )
                callback?.onResult(UserCenterCallbackType.FAILED, code, msg)
            }
        }, true)
    }

    private fun openUserCenter(
        activity: Activity, callback: IUserCenterCallback?,
        comboAppId: String? = null, isHideAddress: Boolean,
        useGameTheme: Boolean
    ) {
        // With no web handler set, this returns without calling the callback and without reporting
        // anything.
        val webHandler = PorteCustomUIHelper.webHandler ?: return
        val jsCallback = object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                // Only "uc" notifications are handled. That type matches the succ_back_type and
                // fail_back_type value "resultCallback%3Auc" in the URL, where %3A is an encoded
                // colon.
                if (data.type != "uc") {
                    return
                }
                // This runs before the code check, so it happens for both successful and failed
                // results.
                PorteWebViewHelper.unRegisterJSBridge()
                //成功
                if (data.code == 0) {
                    // The page is closed here only when the code is 0; the failure branch below
                    // does not call webCallClose.
                    PorteWebViewHelper.webCallClose()
                    val scene = data.scene
                    when (scene) {
                        //切换账号
                        "switch_account" -> {
                            // A host-supplied logoutHandler replaces LoginManager.logout. This
                            // scene passes a null account, while the delete and token scenes pass
                            // the logged account.
                            if (PorteCustomUIHelper.logoutHandler != null) {
                                PorteCustomUIHelper.logoutHandler?.invoke(
                                    LogoutType.GAME_LOGOUT,
                                    null
                                )
                            } else {
                                LoginManager.logout(LogoutType.GAME_LOGOUT, null, null)
                            }
                            callback?.onResult(UserCenterCallbackType.SWITCH_ACCOUNT, null, "")
                            return
                        }

                        //修改密码成功，针对game_token跟cookie_token做更新
                        "change_password" -> {
                            // Expects a response such as {"data":{"new_game_token":"t"}}. The new
                            // token is stored under the aid of currentAccount, not the snapshot.
                            // If responseData is null, no token is updated, but web tokens are
                            // still cleared and CHANGE_PWD is still sent. A JSON parse error is
                            // logged and reported, and then returns with no callback at all.
                            try {
                                val json = data.responseData?.let {
                                    JSONObject(it)
                                }

                                val newToken =
                                    json?.optJSONObject("data")?.optString("new_game_token")
                                val aid = PorteAccountManager.currentAccount?.aid ?: ""
                                if (!newToken.isNullOrEmpty() && aid.isNotEmpty()) {
                                    PorteAccountManager.updateToken(aid, newToken)
                                }
                                // Web tokens are cleared using the mid of the account captured in
                                // openWeb, falling back to an empty string when that snapshot is
                                // null.
                                PorteTokenManager.clearWebTokens(account?.mid ?: "")
                                callback?.onResult(UserCenterCallbackType.CHANGE_PWD, null, "")
                                return
                            } catch (e: Exception) {
                                e.printStackTrace()
                                PorteH5logUtils.report(
                                    "userCenter",
                                    "openUserCenter",
                                    hashMapOf("error" to e.message)
                                )
                                return
                            }

                        }

                        //注销成功
                        "delete_biz_account", "close_account" -> {
                            if (PorteCustomUIHelper.logoutHandler != null) {
                                PorteCustomUIHelper.logoutHandler?.invoke(
                                    LogoutType.DELETE,
                                    PorteAccountManager.loggedAccount
                                )
                            } else {
                                LoginManager.logout(
                                    LogoutType.DELETE,
                                    PorteAccountManager.loggedAccount,
                                    null
                                )
                            }
                            callback?.onResult(UserCenterCallbackType.UNREGISTER, null, "")
                            return
                        }

                        //token过期
                        "token_invalid" -> {
                            // The logout happens before the response is parsed. If parsing then
                            // throws, the user is already logged out, but no callback is sent.
                            if (PorteCustomUIHelper.logoutHandler != null) {
                                PorteCustomUIHelper.logoutHandler?.invoke(
                                    LogoutType.TOKEN,
                                    PorteAccountManager.loggedAccount
                                )
                            } else {
                                LoginManager.logout(LogoutType.TOKEN, PorteAccountManager.loggedAccount, null)
                            }
                            try {
                                val json = data.responseData?.let {
                                    JSONObject(it)
                                }
                                val msg = json?.optString("message")
                                callback?.onResult(
                                    UserCenterCallbackType.ACCOUNT_INVALID,
                                    -20002,
                                    msg ?: ""
                                )
                                return

                            } catch (e: Exception) {
                                e.printStackTrace()
                                PorteH5logUtils.report(
                                    "userCenter",
                                    "openUserCenter",
                                    hashMapOf("error" to e.message)
                                )
                                return
                            }

                        }
                    }
                    // Reached when the code is 0 but the scene is null or unknown. It reports
                    // FAILED with a null code and the page's message.
                    callback?.onResult(
                        UserCenterCallbackType.FAILED,
                        null,
                        data.message ?: ""
                    )
                } else {
                    //失败
                    callback?.onResult(
                        UserCenterCallbackType.FAILED,
                        data.code,
                        data.message ?: ""
                    )
                }

            }
        }
        // The bridge must be registered before the page loads so that the page can call back. Its
        // name must match "resultCallback" in the URL's back-type parameters.
        JsFactory.register("resultCallback", WebNotifyBridge(jsCallback))

        val url = getUrl(comboAppId, isHideAddress, useGameTheme)

        // Cookies are synced before the handler opens the URL, so the page's first request carries
        // the account id and cookie token.
        PorteWebViewHelper.syncCookies(url, getCookieList())
        PorteReportUtils.reportAccountCenter(
            UserCenterStage.OPEN_USER_CENTER.stage,
            1
        )
        webHandler.invoke(activity, url, false, object : IPorteWebEventListener {
            // The close handler is empty. If the page is closed without sending a "uc" result, the
            // caller receives no callback.
            override fun onClose() {
            }
        })
    }

    /**
     * Builds one of two URLs. When comboAppId is non-empty or useGameTheme is set, it uses
     * uc_type=1 and the #/game-user-center route, appends combo_appid when present, and ignores
     * isHideAddress. Otherwise it uses uc_type=2 and #/user-center. For example, comboAppId=null,
     * useGameTheme=false and isHideAddress=true give
     * "...&layout=2&uc_type=2&hide_address=1#/user-center".
     */
    private fun getUrl(comboAppId: String?, isHideAddress: Boolean, useGameTheme: Boolean) =
        if (!comboAppId.isNullOrEmpty() || useGameTheme) {
            "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}${
                if (!comboAppId.isNullOrEmpty()) {
                    "&combo_appid=$comboAppId"
                } else {
                    ""
                }
            }&succ_back_type=resultCallback%3Auc&fail_back_type=resultCallback%3Auc&layout=2&uc_type=1#/game-user-center"
        } else {
            "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}&succ_back_type=resultCallback%3Auc&fail_back_type=resultCallback%3Auc&layout=2&uc_type=2${
                if (isHideAddress) {
                    "&hide_address=1#/user-center"
                } else {
                    "#/user-center"
                }
            }"
        }

    /**
     * Sends each value under both the v2 and the plain cookie names, except the mid, which only
     * has a v2 name. Missing values become empty strings. The cookie token is read at call time,
     * so a token obtained just before opening is included.
     */
    private fun getCookieList(): List<String> {
        return listOf(
            "account_id_v2=${account?.aid ?: ""}",
            "account_mid_v2=${account?.mid ?: ""}",
            "cookie_token_v2=${PorteTokenManager.obtainCookieToken() ?: ""}",
            "account_id=${account?.aid ?: ""}",
            "cookie_token=${PorteTokenManager.obtainCookieToken() ?: ""}"
        )
    }

}
