package com.torvinor.module.platform.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.webview.common.utils.ScreenUtils
import com.torvinor.support.base.Text

/**
 * The panel of EnsureTipsDialog: AlertLayout's panel with an optional title above the tips and a
 * close button that can be taken away.
 */
class EnsureTipsLayout(context: Context) : AlertLayout(context) {

    fun setTitle(title: String?) {
        // A null or empty title leaves the layout as it is.
        if (title.isNullOrEmpty()) return
        val panel = mTipsText.parent as ViewGroup
        val titleView = TextView(context)
        titleView.text = title
        titleView.gravity = Gravity.CENTER
        titleView.typeface = Typeface.DEFAULT_BOLD
        titleView.setTextColor(mTipsText.currentTextColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_30).toFloat())
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 20 design px, scaled to the screen.
        params.bottomMargin = ScreenUtils.getDesignPx(context, 20)
        // Inserted at the tips' index, so it sits right above them in the same parent.
        panel.addView(titleView, panel.indexOfChild(mTipsText), params)
    }

    /** Not closeable: the close button goes, its room stays so the tips keep their place. */
    fun setCloseable(closeable: Boolean) {
        // INVISIBLE keeps the button's space, unlike GONE; a null delete changes nothing.
        delete?.visibility = if (closeable) VISIBLE else INVISIBLE
    }
}
