package com.landaren.aerial.core.api

/** Stand-in (attribution core): told when the SDK has started. */
interface IAerialEventListener {
    fun onInitFinish()
}
