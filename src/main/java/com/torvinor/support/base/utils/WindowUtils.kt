package com.torvinor.support.base.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * The window of an SDK dialog: transparent, as wide as the screen (the dialog's panel draws its
 * own background and width) and keeping the game's full screen.
 */
object WindowUtils {
    @Suppress("DEPRECATION")
    fun onWindowCreate(window: Window) {
        // Transparent, so only the dialog's panel shows instead of the default window frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full width, with the height taken from the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Sticky immersive keeps the bars hidden and lets a swipe show them only briefly, so the
        // dialog keeps the game full screen.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
