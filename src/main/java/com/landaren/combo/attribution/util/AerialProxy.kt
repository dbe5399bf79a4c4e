package com.landaren.combo.attribution.util

import com.landaren.aerial.core.Aerial

/**
 * The maker's attribution SDK (aerial) that the attribution module drives; null in an app that
 * ships without it.
 */
object AerialProxy {
    /**
     * Built once, on first use. If the constructor throws, the value stays null and every caller
     * skips aerial through ?.
     */
    val aerial: Aerial? = runCatching { Aerial() }.getOrNull()
}
