package com.landaRen.support.bg

import android.graphics.drawable.GradientDrawable

/**
 * A rectangle filled with color, its corners rounded by radius px.
 */
class RoundCorner(color: Int, radius: Int) : GradientDrawable() {
    init {
        setColor(color)
        // One radius for all four corners, in px rather than dp.
        cornerRadius = radius.toFloat()
    }
}
