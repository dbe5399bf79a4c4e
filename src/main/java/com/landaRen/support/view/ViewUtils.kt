package com.landaRen.support.view

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.sdk.webview.common.utils.DrawableUtils

object ViewUtils {
    /** An image view of the asset at path, the image scaled to width x height px. */
    fun createImageView(context: Context, path: String, width: Int, height: Int): ImageView {
        val view = ImageView(context)
        // The drawable is sized to width x height in px.
        view.setImageDrawable(DrawableUtils.getDrawable(context, path, width.toFloat(), height.toFloat()))
        return view
    }

    /** A text view of text in color, its size in px. */
    fun createTextViewPX(context: Context, size: Int, color: Int, text: String): TextView {
        val view = TextView(context)
        // COMPLEX_UNIT_PX means size is scaled by neither density nor the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        view.setTextColor(color)
        view.text = text
        return view
    }
}
