package com.torvinor.framework.trace

import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker
import com.torvinor.module.platform.data.SDKData

/**
 * The framework's trace points of the login flow, recorded and reported through ComboTracker with
 * the signed-in user's open id.
 */
object FrameworkTracker {

    /**
     * Stage numbers of the login flow, passed as the event's stage.
     */
    const val GAME_CALL_LOGIN = 1
    const val USER_CHANNEL_LOGIN = 2
    const val COMBO_LOGIN_SUCCESS = 3
    const val GAME_ENTER_GAME = 4

    /** This SDK's own number for the framework's action: the project names none. */
    private const val ACTION_FRAMEWORK = 100

    /**
     * -1: framework events carry no type.
     */
    private class FrameworkEvent(stage: Int) : ComboTraceEvent(ACTION_FRAMEWORK, "framework", -1, stage)

    fun log(event: Int) {
        /**
         * Before any login, the open id is empty.
         */
        val openId = SDKData.getInstance().userData?.openId ?: ""
        ComboTracker.log(FrameworkEvent(event), openId, "", openId)
    }
}
