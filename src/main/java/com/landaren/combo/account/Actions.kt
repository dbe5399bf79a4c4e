package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CommonUIManager

// What the account module does after a confirm or the cloud sub-channel's check.

class ExitConfirmAction(private val callback: IInvokeCallback) : CommonUIManager.ConfirmAction {
    /**
     * The exit only happens once the user confirms. The caller's callback is wrapped, so it hears
     * the exit's result instead of the confirm.
     */
    override fun onConfirm() = AccountModule.exitGame(ExitInvokeCallback(callback))

    /**
     * A cancel never reaches the channel. The caller gets CODE_CANCEL and nothing else happens.
     */
    override fun onCancel() = callback.callback(CODE_CANCEL, "exit cancel")
}

/** Confirmed: the channel logs out with the wrapped callback; cancelled: the caller's callback hears it. */
class LogoutConfirmAction(
    private val callback: IAccountModule.ILogoutCallback?,
    private val wrapperCallback: IAccountModule.ILogoutCallback?
) : CommonUIManager.ConfirmAction {
    /**
     * The wrapper, not the caller's callback, goes to the channel, so the caller hears the logout
     * through it.
     */
    override fun onConfirm() = channelImpl.logout(wrapperCallback)

    override fun onCancel() {
        callback?.onCancel()
    }
}

/** The combo server's switches for this app, then the channel's init. */
class RealInitSuccessAction(private val callback: IAccountModule.IAccountModuleInitCallback) : () -> Unit {
    /**
     * The channel's init waits for the server's switches. If fetching them fails, realInit is
     * never called.
     */
    override fun invoke() = ComboLoginManager.fetchInitData { error ->
        if (error == null) channelImpl.realInit(callback) else callback.onFailed(-1, error)
    }
}

class RealInitFailedAction(private val callback: IAccountModule.IAccountModuleInitCallback) : () -> Unit {
    /**
     * This is the same code -1 as a failed switch fetch, so only the exception tells the two
     * failures apart.
     */
    override fun invoke() = callback.onFailed(-1, RuntimeException("cloud sub channel init failed"))
}

class SetEnvironmentSuccessAction(private val env: Int) : () -> Unit {
    /**
     * The environment reaches the channel only after the cloud sub-channel's check has passed.
     */
    override fun invoke() = channelImpl.setEnvironment(env)
}

class SetEnvironmentFailedAction(private val env: Int) : () -> Unit {
    /**
     * On failure the environment is never applied, only logged.
     */
    override fun invoke() = ComboLog.w("environment $env not set: cloud sub channel init failed")
}
