package com.torvinor.module.platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.view.EnsureTwoBtnDialog

/**
 * The platform's common screens.
 */
object CommonUIManager {

    /** What a confirm tells its caller: which of its buttons was used. */
    interface ConfirmAction {
        fun onConfirm()

        fun onCancel()
    }

    /**
     * Shows the two-button confirm over the game's activity: the left button cancels, the right
     * one confirms; either closes it. Without the game's activity the action is cancelled.
     */
    fun showDefaultConfirm(notice: String, left: String, right: String, action: ConfirmAction) {
        // Here onCancel runs on the caller's thread; after a button press it runs on the UI
        // thread.
        val activity = SDKConfig.getInstance().activity ?: return action.onCancel()
        activity.runOnUiThread {
            val dialog = EnsureTwoBtnDialog(activity, notice, left, right)
            // The dialog closes before the action runs, for both buttons.
            dialog.leftCallback = {
                dialog.dismiss()
                action.onCancel()
            }
            dialog.rightCallback = {
                dialog.dismiss()
                action.onConfirm()
            }
            dialog.show()
        }
    }
}
