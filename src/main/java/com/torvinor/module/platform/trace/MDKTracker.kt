package com.torvinor.module.platform.trace

import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker

/**
 * The platform's trace points, recorded and reported through ComboTracker.
 */
object MDKTracker {

    /**
     * The login action's id, as the account platform's PorteActionType.LOGIN numbers it.
     */
    private const val ACTION_LOGIN = 102

    private class LoginEvent(type: Int, stage: Int) : ComboTraceEvent(ACTION_LOGIN, "login", type, stage)

    /**
     * One step (stage) of a login of the given type; extra values go into the event's body.
     */
    fun traceLogin(type: Int, stage: Int, extra: Map<String, String?> = emptyMap()) {
        val body = extra.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        ComboTracker.log(LoginEvent(type, stage), "", "", "", body)
    }
}
