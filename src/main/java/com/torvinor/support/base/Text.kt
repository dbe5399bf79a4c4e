package com.torvinor.support.base

/**
 * Text sizes of the SDK's screens, in design px (see ScreenUtils.getDesignPx).
 */
object Text {
    /**
     * These are design px values, so they are scaled for the screen before use.
     */
    val SIZE_26 = 26
    val SIZE_28 = 28
    val SIZE_30 = 30
}
