package com.landaRen.sdk.platform.constants

/**
 * The platform's images.
 */
object Icon {
    /**
     * The .9.png names are nine-patch images, and getIconPath places them under sdk/img/.
     */
    const val BTN_PRIMARY = "btn_primary.9.png"
    const val BTN_PRIMARY_PRESSED = "btn_primary_pressed.9.png"

    /** A bare file name is one of sdk/img/; a path is kept. */
    fun getIconPath(name: String): String = if (name.contains('/')) name else "sdk/img/$name"
}
