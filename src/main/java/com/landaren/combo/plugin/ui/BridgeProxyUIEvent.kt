package com.landaren.combo.plugin.ui

/**
 * The plugin side of a replaceable UI: a plugin shows it in its own way (show/close) while the
 * native presenter and listener of the same interfaceId are handed to it.
 */
abstract class BridgeProxyUIEvent(interfaceId: String) : AbstractComboUIEvent<IUILifecycle>(interfaceId) {

    /**
     * With no native presenter of its id a no-op one stands in, so this never returns null.
     */
    override fun getLifecyclePresenter(): IUILifecycle = defaultPresenter ?: NoPresenter

    private object NoPresenter : IUILifecycle {
        override fun onCreate() {}

        override fun onDestroy() {}

        override fun needTraceUIStack() = true
    }
}
