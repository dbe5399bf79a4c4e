package com.landaren.aerial.core

import android.content.Context
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.api.IExtraParamProvider

/**
 * Stand-in (attribution core): the SDK's start settings, as the builder is given them.
 */
class AerialConfig private constructor(
    val context: Context,
    val providers: List<IExtraParamProvider>,
    val sdkParam: SDKParam,
    val launchTraceId: String?,
    val area: String,
    val env: String,
    val logLevel: Int,
    val listeners: List<IAerialEventListener>
) {
    class Builder(
        private val context: Context,
        private val providers: ArrayList<IExtraParamProvider>,
        private val sdkParam: SDKParam
    ) {
        private var launchTraceId: String? = null
        private var area = ""
        private var env = ""
        private var logLevel = 0
        private val listeners = ArrayList<IAerialEventListener>()

        fun setLaunchTraceId(id: String?) = apply { launchTraceId = id }

        fun setArea(area: String) = apply { this.area = area }

        fun setEnv(env: String) = apply { this.env = env }

        fun setLogLevel(level: Int) = apply { logLevel = level }

        fun registerListener(listener: IAerialEventListener) = apply { listeners.add(listener) }

        fun build() = AerialConfig(context, providers, sdkParam, launchTraceId, area, env, logLevel, listeners)
    }
}
