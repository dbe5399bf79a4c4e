/*
 * Turns the channel's results into answers to the game, and starts what some of them lead to. An
 * init success tells the game-lifecycle modules. Login, logout and switch role close their
 * performance actions. A created order goes on to the channel's pay. SwitchRoleCallback and
 * LogoutWrapperCallback sit between the channel and another channel-level callback, ending the
 * combo login through ComboLoginManager.loggedOut before passing the result on.
 * ComboLogoutCallback answers no call: it pushes a logout to the game through FrameworkHandler.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

// The account module's answers to the game: each wraps the call's IInvokeCallback and maps the
// channel's result to callback(code, msg[, data]). A cancel answers CODE_CANCEL.

const val CODE_CANCEL = -1

class RealInitForInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IAccountModuleInitCallback {
    /**
     * The game hears success before the lifecycle modules hear onGameInitSuccess; a failure tells
     * them nothing.
     */
    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
        ComboInternal.gameLifecycles().forEach { it.onGameInitSuccess() }
    }

    /**
     * A null exception message becomes "init failed", so the game gets text either way.
     */
    override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "init failed")
}

class LoginInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILoginCallback {
    override fun onSuccess(message: String, response: IAccountModule.ComboLoginResponseEntity?) {
        // The LOGIN action ends before the game is answered; with no performance module the call
        // is skipped.
        ComboInternal.performanceModule()?.onActionEnd("LOGIN")
        // The combo server's whole login answer goes as data, or null when no response entity
        // came.
        callback.callbackSuccess(message, response?.data)
    }

    override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "login failed")

    override fun onCancel() = callback.callback(CODE_CANCEL, "login cancel")
}

/**
 * Open so LogoutInvokeCallback can close the LOGOUT performance action before giving the same
 * answer.
 */
open class LogoutWithoutConfirmInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess() = callback.callbackSuccess("logout success")

    override fun onCancel() = callback.callback(CODE_CANCEL, "logout cancel")
}

class LogoutInvokeCallback(callback: IInvokeCallback) : LogoutWithoutConfirmInvokeCallback(callback) {
    override fun onSuccess() {
        ComboInternal.performanceModule()?.onActionEnd("LOGOUT")
        // Called last, so the action ends before the game hears success.
        super.onSuccess()
    }
}

class SwitchRoleInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess(message: String) {
        ComboInternal.performanceModule()?.onActionEnd("SWITCH_ROLE")
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "switch role failed")
}

/** A guest's bind: the answer carries the user as the combo login now knows it. */
class GuestBindPhoneInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IGuestBindCallback {
    /**
     * Reads userData when the answer goes, such as the user ComboLoginManager.verify stored after
     * the bind; with no user, data is null.
     */
    override fun onSuccess(message: String) =
        callback.callbackSuccess(message, SDKData.getInstance().userData?.let { JSONObject(it.data) })

    override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message ?: "guest bind failed")
}

class ExitInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {
        // The game hears success first; then exitGameSuccess tells every game lifecycle
        // onGameExit.
        callback.callbackSuccess(message)
        ComboLoginManager.exitGameSuccess()
    }
}

class OpenUserCenterInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IUserCenterCallback {
    override fun onClose() = callback.callbackSuccess("user center closed")
}

/** A web page's result (bind, verify) to the game: its JSON as data. */
open class WebResultInvokeCallback(private val callback: IInvokeCallback, private val page: String) : IAccountModule.IResultCallback {
    override fun onResult(json: String) {
        // Text that is not a JSON object reaches the game as the raw string: "{\"ok\":1}" arrives
        // as an object, "done" as the string "done".
        val data = try {
            JSONObject(json)
        } catch (e: Exception) {
            json
        }
        // The message names the page, e.g. "bind_mobile closed" for BindMobileInvokeCallback.
        callback.callbackSuccess("$page closed", data)
    }
}

class BindMobileInvokeCallback(callback: IInvokeCallback) : WebResultInvokeCallback(callback, "bind_mobile")

class BindEmailInvokeCallback(callback: IInvokeCallback) : WebResultInvokeCallback(callback, "bind_email")

class BindRealNameInvokeCallback(callback: IInvokeCallback) : WebResultInvokeCallback(callback, "bind_real_name")

class VerifyEmailInvokeCallback(callback: IInvokeCallback) : WebResultInvokeCallback(callback, "verify_email")

/** A combo server's data to the game, or its error. */
open class DataInvokeCallback(private val callback: IInvokeCallback, private val what: String) {
    /**
     * The message is built from what: PriceTierInvokeCallback succeeds with "get price tier
     * success", and a null server message fails as "get price tier failed".
     */
    fun onSuccess(data: Any?) = callback.callbackSuccess("$what success", data)

    fun onFailed(code: Int, message: String?) = callback.callback(code, message ?: "$what failed")
}

class PriceTierInvokeCallback(callback: IInvokeCallback) : DataInvokeCallback(callback, "get price tier")

class ProductListInvokeCallback(callback: IInvokeCallback) : DataInvokeCallback(callback, "get product list")

/**
 * The order the combo server created: then the channel's pay. The game gets the paid order, or
 * the failure with the order id.
 */
class CreateOrderIdCallback(
    private val gameProductId: String?,
    private val productName: String?,
    private val productDesc: String?,
    private val expend: String?,
    private val currency: String?,
    private val goodsPlat: String?,
    private val bizMeta: String?,
    private val amount: Int?,
    private val callback: IInvokeCallback
) {
    fun onSuccess(orderId: String, foreignSerial: String?, encodeOrder: String?) {
        // Built before pay so that a failure or cancel can still give the game the combo server's
        // order id.
        val orderData = JSONObject().put("order_id", orderId)
        AccountModule.pay(
            amount, gameProductId, productName, productDesc, expend, orderId, currency, foreignSerial, encodeOrder,
            goodsPlat, bizMeta, object : IAccountModule.IPayCallback {
                // Success carries the channel's Order, not orderData.
                override fun onSuccess(order: IAccountModule.Order) = callback.callbackSuccess("pay success", order)

                override fun onFailed(code: Int, e: Exception) = callback.callback(code, e.message, orderData)

                override fun onCancel() = callback.callback(CODE_CANCEL, "pay cancel", orderData)
            }
        )
    }

    /**
     * Only the order's creation failed, so no order id comes back; with no server answer
     * ComboLoginManager passes -1 and "network error", giving "create order failed: network
     * error".
     */
    fun onFailed(code: Int, message: String) = callback.callback(code, "create order failed: $message")
}

/** A switch of role logs the account out: the combo login ends first. */
class SwitchRoleCallback(private val callback: IAccountModule.ISwitchRoleCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess(message: String) {
        // loggedOut clears the verify entity and userData and stops the play-time checks before
        // the wrapped callback hears success; a failure leaves the combo login as it was.
        ComboLoginManager.loggedOut()
        callback.onSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) = callback.onFailed(code, e)
}

class LogoutWrapperCallback(private val callback: IAccountModule.ILogoutCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess() {
        // Same order as SwitchRoleCallback; a cancel leaves the combo login untouched.
        ComboLoginManager.loggedOut()
        callback.onSuccess()
    }

    override fun onCancel() = callback.onCancel()
}

/** Tells the game that the account was logged out outside its calls (the sign-in SDK's switch). */
class ComboLogoutCallback {
    fun onLogout() {
        val result = JSONObject().put("ret", 0).put("msg", "account logged out")
        // Sent under module login and function logout with index -1, carrying ret 0 as JSON text;
        // it comes from accountSwitched, not from a call of the game.
        FrameworkHandler.instance.invokeCallback(-1, "login", "logout", result.toString())
    }
}
