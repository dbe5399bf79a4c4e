package com.landaren.combo.framework

import java.util.UUID

/**
 * The id of this launch of the app, one per process, that ties together what the SDK reports
 * during it.
 */
object LaunchTrace {
    /**
     * Made once, when the object is first used, and kept for the life of the process.
     */
    private val launchTraceId = UUID.randomUUID().toString()

    @JvmStatic
    fun getLaunchTraceId(): String = launchTraceId
}
