/*
 * Keeps a thread-safe registry of UI events keyed by interface id, where native and plugin
 * implementations of the same id are merged. registerDefaultInterfaceImpl and
 * registerInterfaceImpl choose which event occupies the slot and move the presenter, activity
 * listener and elements across. The show and close helpers look up an id and silently skip a
 * missing entry. The toast helpers first fill elements with fixed ids into the event's manager
 * through getInterfaceEvent, and that call throws when the id was never registered.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity

import java.util.concurrent.ConcurrentHashMap

object ReplaceableUIManager {
    private val uiCallbacks: ConcurrentHashMap<String, AbstractComboUIEvent<*>> =
        ConcurrentHashMap()

    var hasRegisterPluginUi: Boolean = false
        private set

    fun showUserInterface(interfaceId: String) {
        uiCallbacks[interfaceId]?.showUI()
    }

    fun closeUserInterface(interfaceId: String) {
        uiCallbacks[interfaceId]?.closeUI()
    }

    fun showToast(message: String) {
        // A one-argument call resolves to this overload rather than the defaulted one, and it
        // passes "negative" as the attribute.
        if (message.isEmpty()) return
        showToast(message, "negative")
    }

    fun showToast(message: String, attribute: String = "negative") {
        if (message.isEmpty()) return
        // This line throws if "Common.Toast" is unregistered, so the safe lookup on the show call
        // below only matters if the entry disappears between the two lookups.
        val toastUI = getInterfaceEvent("Common.Toast")
        toastUI.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Toast.Notice",
                { _, _ -> },
                messageHintInText = message,
                visibility = true,
                extra = ""
            )
        )
        toastUI.elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.Toast.Attribute",
                { _, _ -> },
                messageHintInText = attribute,
                visibility = true,
                extra = ""
            )
        )
        uiCallbacks["Common.Toast"]?.showUI()
    }

    fun showToastWithLoading(activity: Activity, message: String) {
        getInterfaceEvent("Common.LoadingToast").elementsManager().registerElement(
            ComboElementFactory.baseElement(
                "Common.LoadingToast.Notice",
                { _, _ -> },
                messageHintInText = message,
                visibility = true,
                extra = ""
            )
        )
        // The activity is exposed through providedActivity only for the duration of this show
        // call.
        uiCallbacks["Common.LoadingToast"]?.showUI(activity)
    }

    fun showToastWithLoading(message: String) {
        getInterfaceEvent("Common.LoadingToast").elementsManager().registerElement(
            ComboElementFactory.baseElement(
                elementId = "Common.LoadingToast.Notice",
                elementCallback = { _, _ -> },
                messageHintInText = message,
                visibility = true,
                extra = ""
            )
        )
        uiCallbacks["Common.LoadingToast"]?.showUI()
    }

    fun closeToastWithLoading() {
        uiCallbacks["Common.LoadingToast"]?.closeUI()
    }

    fun registerInterfaceImpl(userInterface: AbstractComboUIEvent<in IUILifecycle>) {
        // This flag is set once and never reset, even if the same id is registered again.
        hasRegisterPluginUi = true
        val interfaceId = userInterface.interfaceId

        // Any event already stored under this id, whether native or an earlier plugin, gives its
        // elements, presenter and listener to the new event before being replaced.
        val pluginDefaultInterface = uiCallbacks[interfaceId]
        if (pluginDefaultInterface != null) {
            // 遍历原生已经注册过的element，把前置配置带过来
            // note：因为是遍历，所以原生的element一定要放在最先注册，比如Common.Photo.ViewPager
            pluginDefaultInterface.elementsManager().elements().forEach {
                userInterface.elementsManager().registerElement(it)
            }
        }
        userInterface.apply {
            // 如果没有原生实现，那么就是纯调起soultis，也就是soultis必须绝对要能独立支持UI打开、监听回调
            defaultPresenter = pluginDefaultInterface?.defaultPresenter
            activityLikeListener = pluginDefaultInterface?.activityLikeListener
        }
        // 即使是多次注册，但也一定是同一个插拔式UI实例
        uiCallbacks[interfaceId] = userInterface
    }

    fun registerDefaultInterfaceImpl(defaultEvent: AbstractComboUIEvent<*>): IElementsManager {
        val interfaceId = defaultEvent.interfaceId
        val hitEvent = uiCallbacks[interfaceId]
        // Example with id "A": an empty slot stores the native event. A BridgeProxyUIEvent already
        // in the slot stays and only takes the native presenter and listener. Any other existing
        // event is overwritten by the new native one.
        if (hitEvent == null) {
            // 最先注册，时机比BridgeProxy的事件还早，这里插队一下
            uiCallbacks[interfaceId] = defaultEvent
            return defaultEvent.elementsManager()
        } else {
            if (hitEvent is BridgeProxyUIEvent) {
                // 因为插拔式UI的注册时机略晚于原生UI实现的注册，所以这里把原生的presenter在这里更新
                hitEvent.defaultPresenter = defaultEvent.defaultPresenter
                hitEvent.activityLikeListener = defaultEvent.activityLikeListener
                // The proxy's manager is returned, so the native caller registers its elements
                // into the proxy that remains in the registry.
                return hitEvent.elementsManager()
            } else {
                // 代理UI注册的时机较晚，可能被原生实现覆盖。
                // 但可以多次注册原生，用来覆盖之前的实现，对应到那种原生实现经分支需要更改的情况
                uiCallbacks[interfaceId] = defaultEvent
                return defaultEvent.elementsManager()
            }
        }
    }

    /**
     * Unlike the show and close helpers, this lookup fails loudly with a RuntimeException when the
     * id is missing.
     */
    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<*> =
        uiCallbacks[interfaceId] ?: throw RuntimeException(
            "cannot found registered ui event named: $interfaceId"
        )
}
