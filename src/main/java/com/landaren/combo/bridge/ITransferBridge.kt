package com.landaren.combo.bridge

import android.app.Activity

/**
 * What the webview plugin asks of the app it runs in.
 */
interface ITransferBridge {
    /**
     * The activity on top, or null when none is shown.
     */
    fun currentActivity(): Activity?
}
