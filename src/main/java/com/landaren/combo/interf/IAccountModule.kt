package com.landaren.combo.interf

import org.json.JSONObject

/**
 * The account module's types: the answers of its calls and what a login gives.
 */
interface IAccountModule {

    /** The sign-in SDK's notice that its account changed (switched or logged out there). */
    interface IMiHoYoSDKNotifyCallback {
        fun onAccountSwitch()
    }

    interface ILoginCallback {
        /**
         * response may be null even on success.
         */
        fun onSuccess(message: String, response: ComboLoginResponseEntity?)

        /**
         * code is the failure code; e carries the cause and its message.
         */
        fun onFailed(code: Int, e: Exception)

        fun onCancel()
    }

    /** What the channel's sign-in gave: its uid and token. */
    class ChannelLoginResponseEntity(val token: String?, val uid: String, val isGuest: Boolean, val isNew: Boolean)

    /** The combo login: the channel's account as the combo server knows it; data is the server's whole answer. */
    class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: String,
        val data: JSONObject
    )

    /**
     * No methods: it is only passed on to the channel as is.
     */
    interface IAutoLoginLoadingListener

    interface ILoginStageListener

    /** The user center's page was closed. */
    interface IUserCenterCallback {
        fun onClose()
    }

    /** A web page's result, as JSON text. */
    interface IResultCallback {
        fun onResult(json: String)
    }

    interface ISwitchRoleCallback {
        fun onSuccess(message: String)

        fun onFailed(code: Int, e: Exception)
    }

    interface IGuestBindCallback {
        fun onSuccess(message: String)

        fun onFailed(code: Int, e: Exception)
    }

    interface IPayCallback {
        fun onSuccess(order: Order)

        fun onFailed(code: Int, e: Exception)

        fun onCancel()
    }

    /**
     * The order a successful pay hands back; price is a whole number.
     */
    class Order(
        val plat: String,
        val bizMeta: String,
        val price: Int,
        val status: String,
        val type: String,
        val currency: String,
        val goodsId: String,
        val orderId: String,
        val productName: String,
        val productDesc: String,
        val orderExtension: String,
        val roleId: String,
        val serverId: String
    )

    /**
     * Exiting only reports success; it has no failure case.
     */
    interface IExitCallback {
        fun onSuccess(message: String)
    }

    interface IAccountModuleInitCallback {
        fun onSuccess(message: String)

        fun onFailed(code: Int, e: Exception)
    }

    /**
     * A logout either succeeds or is cancelled; no failure is reported.
     */
    interface ILogoutCallback {
        fun onSuccess()

        fun onCancel()
    }
}
