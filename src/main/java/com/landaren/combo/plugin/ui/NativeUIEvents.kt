/*
 * Supplies four built-in default UIs: an alert dialog, a confirm activity, a toast and a loading
 * dialog. Each one acts as its own lifecycle presenter. Each class registers its default elements
 * in init through element(), keyed by element id, so a caller's element with the same id replaces
 * the default, and show reads the current text when it runs. Alert and Confirm are kept on the
 * UIStack, but Toast and LoadingToast are not. The screens appear over the activity given to
 * showUI, or else the game's activity, and show does nothing when neither one exists.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.Toast
import com.landaRen.support.http.ProgressDialog
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.AlertLayout
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.BaseUIEventActivity
import com.torvinor.support.base.ConfirmActivity
import com.torvinor.support.base.utils.WindowUtils
import org.json.JSONObject

/**
 * A native default UI: its own presenter, putting its screen up in show() and taking it down in
 * close(). Elements registered here are the defaults that a caller's elements replace.
 */
internal abstract class NativeUIEvent(interfaceId: String, private val traced: Boolean) :
    AbstractComboUIEvent<IUILifecycle>(interfaceId), IUILifecycle {

    /**
     * This superclass init runs before each subclass's init, so the event is registered as its own
     * default lifecycle before any of its elements are added.
     */
    init {
        registerDefaultUILifecycle(this)
    }

    override fun getLifecyclePresenter(): IUILifecycle = this

    override fun onCreate() {}

    override fun onDestroy() {}

    override fun needTraceUIStack() = traced

    /** The activity given to showUI, else the game's. */
    protected fun activity(): Activity? = providedActivity ?: SDKConfig.getInstance().activity

    /**
     * Returns an empty string when no element has that id, so show never gets null text.
     */
    protected fun text(elementId: String) = findElementById(elementId)?.text.orEmpty()

    /**
     * Wraps use so the invocation ignores the callback, and by default using the element closes
     * the UI. Every default element gets an empty extra.
     */
    protected fun element(id: String, text: String, visible: Boolean = true, use: (JSONObject) -> Unit = { closeUI() }) =
        elementsManager().registerElement(ComboElementFactory.baseElement(id, { json, _ -> use(json) }, text, visible, ""))
}

/** Common.Alert: AlertLayout in a dialog; confirm and close close it, the box keeps its state. */
internal class AlertUIEvent : NativeUIEvent("Common.Alert", true) {
    private var dialog: Dialog? = null

    init {
        element("Common.Alert.Notice", "")
        element("Common.Alert.ConfirmButton", BaseInfo.getInstance().getString("tips_button_confirm"))
        element("Common.Alert.CloseButton", "")
        // The box is hidden by default. Using it stores the answer's checked flag on the element,
        // so {"checked":true} sets isChecked to true and a missing flag sets false. Unlike the
        // buttons, it does not close the alert.
        element("Common.Alert.CheckBox", "", false) {
            findElementById("Common.Alert.CheckBox")?.isChecked = it.optBoolean("checked")
        }
    }

    override fun show() {
        // With no activity, the alert is not shown and dialog stays null.
        val activity = activity() ?: return
        dialog = Dialog(activity).apply {
            setContentView(AlertLayout(activity))
            // Because the dialog is not cancellable, the back key and outside taps do not dismiss
            // it, and only close() takes it down.
            setCancelable(false)
            WindowUtils.onWindowCreate(window!!)
            show()
        }
    }

    override fun close() {
        // Clearing the reference makes a second close do nothing.
        dialog?.dismiss()
        dialog = null
    }
}

/** Common.Confirm: ConfirmActivity; either button closes it. */
internal class ConfirmUIEvent : NativeUIEvent("Common.Confirm", true) {
    init {
        element("Common.Confirm.Notice", "")
        element("Common.Confirm.LeftButton", PlatformTools.getString("combo_platform_cancel"))
        element("Common.Confirm.RightButton", PlatformTools.getString("combo_platform_ensure"))
    }

    override fun show() {
        val activity = activity() ?: return
        activity.startActivity(
            Intent(activity, ConfirmActivity::class.java).putExtra(BaseUIEventActivity.INTERFACE_ID, interfaceId)
        )
    }

    /**
     * This finishes the screen only when the current activity is a ConfirmActivity, and does
     * nothing otherwise.
     */
    override fun close() {
        (ComboApplication.getCurrentActivity() as? ConfirmActivity)?.finish()
    }
}

/** Common.Toast: an Android toast of the notice. */
internal class ToastUIEvent : NativeUIEvent("Common.Toast", false) {
    override fun show() {
        // This uses the application context, so it needs no activity. The notice is empty unless a
        // caller registered Common.Toast.Notice, since this class registers no defaults.
        Toast.makeText(ComboApplication.getContext(), text("Common.Toast.Notice"), Toast.LENGTH_SHORT).show()
    }

    /**
     * No handle to the toast is kept, so there is nothing to close.
     */
    override fun close() {}
}

/** Common.LoadingToast: a ProgressDialog with the notice. */
internal class LoadingToastUIEvent : NativeUIEvent("Common.LoadingToast", false) {
    private var dialog: ProgressDialog? = null

    override fun show() {
        val activity = activity() ?: return
        // Dismisses a dialog still open from an earlier show, so repeated shows leave only one
        // dialog on screen.
        dialog?.dismiss()
        dialog = ProgressDialog(activity).apply {
            setLoadingText(text("Common.LoadingToast.Notice"))
            show()
        }
    }

    override fun close() {
        dialog?.dismiss()
        dialog = null
    }
}
