package com.landaRen.sdk.platform.config

/**
 * The platform's settings.
 */
class MDKConfig private constructor() {

    /** The font of the platform's screens; null keeps the system font. */
    var fontsPath: String? = null

    /** The signed-in account, as the sign-in SDK set it; null when none is. */
    var accountId: String? = null
    var accountType: String? = null

    /**
     * Clears id and type together, so after a sign-out neither is left over from the last account.
     */
    fun clearCurrentAccount() {
        accountId = null
        accountType = null
    }

    companion object {
        private val instance = MDKConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
