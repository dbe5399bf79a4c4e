package com.landaren.combo.plugin.ui

import android.app.Application

/**
 * The ui module: at start it registers the SDK's native default UIs, so that each interface id
 * the SDK's screens look up has an event that a plugin can take over.
 */
object ReplaceableUIModule {

    fun init(application: Application) {
        // Each event's constructor registers its default elements before the event itself is
        // registered here.
        listOf(AlertUIEvent(), ConfirmUIEvent(), ToastUIEvent(), LoadingToastUIEvent()).forEach {
            ReplaceableUIManager.registerDefaultInterfaceImpl(it)
        }
    }
}
