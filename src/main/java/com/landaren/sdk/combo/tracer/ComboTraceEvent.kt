/*
 * Abstract event holding action id, name, type and stage for ComboTracker.log.
 */
package com.landaren.sdk.combo.tracer

abstract class ComboTraceEvent(
    val actionId: Int,
    val actionName: String,
    val type: Int,
    val stage: Int
)
