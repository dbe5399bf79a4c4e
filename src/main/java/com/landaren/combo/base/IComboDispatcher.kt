package com.landaren.combo.base

/**
 * A module's entry for the game: invoke answers later through a callback bound to index,
 * invokeReturn answers at once.
 */
interface IComboDispatcher {
    /**
     * An answer is not required; AttributionModule.Dispatcher calls back only for unknown names.
     */
    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String?
}
