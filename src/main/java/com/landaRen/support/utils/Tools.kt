package com.landaRen.support.utils

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object Tools {
    /** The font at fontPath: a file path from the root, else an asset path. */
    @JvmStatic
    fun createTypeface(context: Context, fontPath: String): Typeface =
        if (fontPath.startsWith("/")) Typeface.createFromFile(fontPath) else Typeface.createFromAsset(context.assets, fontPath)

    /** Sets typeface on view and every text under it; without a font path or typeface, nothing. */
    @JvmStatic
    fun applyFont(view: View, fontPath: String?, typeface: Typeface?) {
        // fontPath is only checked for presence. The font applied is typeface.
        if (fontPath.isNullOrEmpty() || typeface == null) return
        // Recursion reaches nested groups. A view that is neither a TextView nor a ViewGroup is
        // left alone.
        when (view) {
            is TextView -> view.typeface = typeface
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), fontPath, typeface)
        }
    }
}
