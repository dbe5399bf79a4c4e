package com.landaren.combo.bridge

import android.app.Activity
import com.torvinor.openapi.ComboApplication

/**
 * Each call returns a new bridge object, but every one reads the same activity that
 * ComboApplication tracks.
 */
object TransferBridgeFactory {
    /**
     * The bridge of the combo SDK: the activity that ComboApplication tracks.
     */
    fun loadITransferBridge(): ITransferBridge = object : ITransferBridge {
        override fun currentActivity(): Activity? = ComboApplication.getCurrentActivity()
    }
}
