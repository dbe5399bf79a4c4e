package com.landaren.platform.utilities

import java.util.UUID

/**
 * The id of one login's lifecycle, which the traces of that login share.
 */
object LifecycleIdHelper {

    enum class AREA { CN, OS }

    @JvmStatic
    var loginLifecycleId: String = ""
        private set

    @JvmStatic
    fun initLoginLifecycleId(area: AREA, deviceId: String) {
        // Each call makes a new id, e.g. CN with device abc gives cn_abc_ followed by a random
        // UUID.
        loginLifecycleId = "${area.name.lowercase()}_${deviceId}_${UUID.randomUUID()}"
    }
}
