package com.landaRen.sdk.platform.config

/**
 * The platform's settings.
 */
class MDKConfig private constructor() {

    /** The font of the platform's screens; null keeps the system font. */
    var fontsPath: String? = null

    companion object {
        private val instance = MDKConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
