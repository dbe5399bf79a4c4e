package com.landaren.platform.sdk.devicefp.cn.utils

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Reflection over an SDK that may be absent: each member throws what the reflection throws (for
 * example ClassNotFoundException), and callers catch it.
 */
object ReflectionUtils {

    fun getClass(className: String): Class<*> = Class.forName(className)

    /**
     * Uses the no-argument constructor made accessible, so a private one still works; a class
     * without it throws NoSuchMethodException.
     */
    fun newInstance(className: String): Any =
        getClass(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    /**
     * Calls the public method name(types) of obj.
     */
    fun invokeMethod(obj: Any?, name: String, types: Array<out Class<*>?>?, args: Array<out Any?>?): Any? {
        val target = obj ?: throw NullPointerException("no object to call $name on")
        // A null entry in types throws ClassNotFoundException naming the method.
        val paramTypes = types.orEmpty().map { it ?: throw ClassNotFoundException("parameter type of $name") }
        // getMethod finds only public methods, inherited ones included; null args means the call
        // passes no arguments.
        return target.javaClass.getMethod(name, *paramTypes.toTypedArray()).invoke(target, *args.orEmpty())
    }

    fun getFieldValue(obj: Any?, name: String): Any? {
        val target = obj ?: throw NullPointerException("no object to read $name from")
        // getField reads only public fields; for a static field the target instance is ignored.
        return target.javaClass.getField(name).get(target)
    }

    /**
     * An instance of the interface ifaceName whose calls go to handler.
     */
    fun newInstanceInterface(loader: ClassLoader?, ifaceName: String, handler: InvocationHandler): Any =
        Proxy.newProxyInstance(loader, arrayOf(Class.forName(ifaceName, true, loader)), handler)
}
