package com.torvinor.support.base

import android.graphics.Color

/**
 * Colours of the SDK's screens.
 */
object UIConfigCenter {
    /**
     * Colour ints, ready to pass to view setters.
     */
    object Colors {
        /** Text on a primary (main-style) button. */
        val BTN_TEXT_PRIMARY = Color.WHITE
    }
}
