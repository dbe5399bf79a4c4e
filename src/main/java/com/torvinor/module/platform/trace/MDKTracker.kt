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

    /** This SDK's own numbers for the pay and goods actions: the project names none. */
    private const val ACTION_PAY = 103
    private const val ACTION_GOODS = 104

    private class Event(action: Int, name: String, type: Int, stage: Int) : ComboTraceEvent(action, name, type, stage)

    /**
     * One step (stage) of a login of the given type; extra values go into the event's body.
     */
    fun traceLogin(type: Int, stage: Int, extra: Map<String, String?> = emptyMap()) {
        /**
         * Entries with a null value are left out of the body.
         */
        val body = extra.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        ComboTracker.log(Event(ACTION_LOGIN, "login", type, stage), "", "", "", body)
    }

    /** One step (stage) of a pay of the given type. */
    fun tracePay(type: Int, stage: Int) {
        ComboTracker.log(Event(ACTION_PAY, "pay", type, stage), "", "", "")
    }

    /** One step of a goods list fetch: 1 start, 2 end, 3 failed with code. */
    fun traceGoodsPlatform(stage: Int, code: Int = 0) {
        // Only stage 3 carries the code; every other stage sends an empty body.
        ComboTracker.log(Event(ACTION_GOODS, "goods", -1, stage), "", "", "", if (stage == 3) mapOf("code" to code) else emptyMap())
    }

    /** How long a goods list fetch took, in ms, that ended with goods (4) or without (5). */
    fun traceGoodsPlatformRecordSuccess(time: Long) {
        // Stage 4: the fetch ended with goods.
        ComboTracker.log(Event(ACTION_GOODS, "goods", -1, 4), "", "", "", mapOf("time" to time))
    }

    /**
     * Stage 5: the fetch ended without goods, with the same time body as stage 4.
     */
    fun traceGoodsPlatformRecordFailed(time: Long) {
        ComboTracker.log(Event(ACTION_GOODS, "goods", -1, 5), "", "", "", mapOf("time" to time))
    }
}
