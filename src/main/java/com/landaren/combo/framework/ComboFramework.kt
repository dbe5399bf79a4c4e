/*
 * Boots the SDK in a fixed order, then routes the game's calls. start inits the support config,
 * the fingerprint and the tracer, and starts fingerprint generation. It then loads four maps of
 * class names into ComboInternal.modules and the local dispatchers, starts the product-config
 * fetch, and calls each module's init(Application) in the order the modules were stored. invoke
 * and invokeReturn find a module only by its registered dispatcher. invoke first lets
 * ComboInternal's interceptors take the call. loaded and skipped record factory entries as
 * key=className.
 */
package com.landaren.combo.framework

import android.app.Application
import com.landaren.combo.ComboModuleFactoryImpl
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.combo.info.SDKInfo
import com.landaren.sdk.combo.tracer.ComboTracker
import com.torvinor.framework.utils.ComboLog

/**
 * The start and the game's entry: loads the modules and dispatchers that ComboModuleFactoryImpl
 * names, inits the modules, and routes each call of the game to its module's dispatcher.
 */
object ComboFramework {

    private val dispatchers = LinkedHashMap<String, IComboDispatcher>()

    /**
     * Keys whose class was found, and keys skipped because this build has no such class.
     */
    val loaded = mutableListOf<String>()
    val skipped = mutableListOf<String>()

    fun start(application: Application) {
        com.torvinor.support.config.ConfigCenter.init(application)
        // The tracer reads the fingerprint (obtain) from its first event on, and modules log at init.
        DeviceUniqueIdentifier.init(application)
        ComboTracker.init(application)
        DeviceUniqueIdentifier.generateWithConfig(
            DeviceUniqueIdentifier.ConfigBuilder(SDKInfo.gameBiz()).deviceId(SDKInfo.deviceId()).build()
        )
        val factory = ComboModuleFactoryImpl()
        loadAll(factory.loadComboModules()) { key, instance -> ComboInternal.modules[key] = instance }
        // Extern modules go in only under keys the core modules left free, so a core module wins a
        // clash.
        loadAll(factory.loadExternModules()) { key, instance -> ComboInternal.modules.putIfAbsent(key, instance) }
        // Extern dispatchers load after core ones, and a later register under the same key
        // replaces the earlier one.
        loadAll(factory.loadDispatchers()) { key, instance -> register(key, instance) }
        loadAll(factory.loadExternDispatchers()) { key, instance -> register(key, instance) }
        // The fetch is delayed, so modules reading getConfig during their init below still see an
        // empty map.
        ConfigCenter.prodConfig().load()
        ComboInternal.modules.forEach { (key, module) -> initModule(key, module, application) }
    }

    @JvmStatic
    fun invoke(module: String, functionName: String, params: String?, index: Int) {
        if (ComboInternal.interceptors.any { it.intercept(module, functionName, params, index) }) {
            return
        }
        val dispatcher = dispatchers[module]
        if (dispatcher == null) {
            // A game waiting on an index of 0 or more still gets ret -10; a negative index gets
            // nothing.
            if (index >= 0) {
                DefaultInvokeCallback(index, functionName, module).callback(-10, "no such module: $module found in combo.")
            }
            return
        }
        dispatcher.invoke(functionName, params, index)
    }

    @JvmStatic
    fun invokeReturn(module: String, functionName: String, params: String?): String? {
        val dispatcher = dispatchers[module]
            ?: return "{\"ret\":\"-10\",\"msg\":\"no such module: $module found in combo.\"}"
        return dispatcher.invokeReturn(functionName, params)
    }

    private fun register(key: String, instance: Any) {
        if (instance is IComboDispatcher) {
            dispatchers[key] = instance
        } else {
            ComboLog.w("$key: ${instance.javaClass.name} is no dispatcher")
        }
    }

    private fun loadAll(names: Map<*, *>, use: (String, Any) -> Unit) {
        names.forEach { (key, className) ->
            val instance = instanceOf(className.toString())
            if (instance == null) {
                skipped.add("$key=$className")
                ComboLog.i("skip $key: no class $className in this build")
            } else {
                loaded.add("$key=$className")
                use(key.toString(), instance)
            }
        }
    }

    /**
     * A Kotlin object is its INSTANCE field; any other class gets a new instance.
     */
    private fun instanceOf(className: String): Any? {
        // Only a missing class is skipped. A class without a no-arg constructor throws out of
        // start.
        val cls = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // A static INSTANCE field of the class's own type marks a Kotlin object, and get(null)
        // reads its single instance.
        val field = cls.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == cls }
        return field?.get(null) ?: cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }

    private fun initModule(key: String, module: Any, application: Application) {
        // Only a public init taking exactly one Application parameter is called; a module without
        // one is skipped silently.
        val init = module.javaClass.methods.firstOrNull {
            it.name == "init" && it.parameterTypes.contentEquals(arrayOf(Application::class.java))
        } ?: return
        try {
            init.invoke(module, application)
        } catch (e: Exception) {
            // Method.invoke wraps what init throws in InvocationTargetException, so the cause is
            // the module's own exception.
            ComboLog.e("init of module $key failed", e.cause ?: e)
        }
    }
}
