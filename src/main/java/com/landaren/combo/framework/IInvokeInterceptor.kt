package com.landaren.combo.framework

/**
 * Sees each call of the game before its dispatcher does; true means the call was handled here.
 */
interface IInvokeInterceptor {
    /**
     * Returning false lets the call go on to its dispatcher.
     */
    fun intercept(module: String, functionName: String, params: String?, index: Int): Boolean
}
