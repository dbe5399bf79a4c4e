package com.torvinor.support.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landaren.combo.plugin.ui.IComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.framework.utils.ComboLog

/**
 * An activity that shows a replaceable UI, the one named by its INTERFACE_ID extra: it hands the
 * UI its back presses, activity results and its end. A screen that fails to build ends the
 * activity instead of the app.
 */
open class BaseUIEventActivity : Activity() {

    companion object {
        const val INTERFACE_ID = "interface_id"
    }

    /**
     * Looked up on every use, so a UI replaced in the manager after start receives the events;
     * null when the extra is missing.
     */
    private val event: IComboUIEvent?
        get() = intent?.getStringExtra(INTERFACE_ID)?.let { ReplaceableUIManager.getInterfaceEvent(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            onCreateSafe(savedInstanceState)
        } catch (e: Exception) {
            ComboLog.e("${javaClass.simpleName} failed to start", e)
            finish()
        }
    }

    open fun onCreateSafe(savedInstanceState: Bundle?) {}

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The UI hears back before the activity handles it, which may finish the activity.
        event?.onBackPressed()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        event?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The UI is told before the activity tears down its own state.
        event?.onDestroyed()
        super.onDestroy()
    }
}
