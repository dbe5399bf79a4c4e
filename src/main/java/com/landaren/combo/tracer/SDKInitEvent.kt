package com.landaren.combo.tracer

import com.landaren.sdk.combo.tracer.ComboTraceEvent

/**
 * A step of the SDK's init. The action id is this SDK's own number: the project names none.
 */
class SDKInitEvent(stage: Int) : ComboTraceEvent(101, "sdk_init", -1, stage)
