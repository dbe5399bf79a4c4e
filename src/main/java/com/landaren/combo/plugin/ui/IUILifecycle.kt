package com.landaren.combo.plugin.ui

/**
 * The native logic behind a replaceable UI: created when the UI shows, destroyed when it closes.
 */
interface IUILifecycle {
    fun onCreate()

    /**
     * Paired with onCreate: release here what onCreate set up.
     */
    fun onDestroy()

    /**
     * True when the shown UI is kept on the UIStack.
     */
    fun needTraceUIStack(): Boolean
}
