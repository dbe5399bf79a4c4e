package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * A replaceable UI as its callers and its host see it.
 */
interface IComboUIEvent : IActivityLikeListener {
    fun elements(): List<ComboElement>

    fun showUI()

    fun closeUI()

    fun eventId(): String

    fun updateUI(elements: List<ComboElement>)

    fun notifyMessage(msgId: Int, msgParams: String)
}

/**
 * What the host of a UI (an activity or a dialog) tells it.
 */
interface IActivityLikeListener {
    fun onBackPressed()

    fun onDestroyed()

    /**
     * Passed on from the host, so the UI can take results of activities it started.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
