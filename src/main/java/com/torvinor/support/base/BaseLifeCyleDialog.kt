package com.torvinor.support.base

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher

/**
 * A dialog over the activity that hands the platform's back gesture (Android 13 on) to
 * onBackInvoked.
 */
open class BaseLifeCyleDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below Android 13 there is no dispatcher; the platform routes back to onBackPressed
        // itself, so nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                onBackInvoked()
            }
        }
    }

    /**
     * Subclasses override this to change back on every version.
     */
    @Suppress("DEPRECATION")
    open fun onBackInvoked() = onBackPressed()
}
