package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.landaRen.support.utils.Tools
import com.torvinor.support.base.BaseInfo

/**
 * The font of the SDK's screens (BaseInfo.getFontsPath), null when the game gives none.
 */
fun getFontEntirePath(context: Context): String? = BaseInfo.getInstance().getFontsPath(context)

/** The SDK's font, the system one when the game gives none. */
fun createTypeface(context: Context): Typeface =
    getFontEntirePath(context)?.let { Tools.createTypeface(context, it) } ?: Typeface.DEFAULT

/** Sets typeface on view and every text under it; without a font path, nothing. */
fun applyFont(view: View, path: String?, typeface: Typeface?) = Tools.applyFont(view, path, typeface)

/**
 * Static entry points for Java. The bodies use fully qualified names because, inside the object,
 * the bare names would resolve to these members and call themselves.
 */
object ComboFontManager {
    @JvmStatic
    fun getFontEntirePath(context: Context): String? = com.landaren.combo.font.getFontEntirePath(context)

    @JvmStatic
    fun createTypeface(context: Context): Typeface = com.landaren.combo.font.createTypeface(context)

    @JvmStatic
    fun applyFont(view: View, path: String?, typeface: Typeface?) = com.landaren.combo.font.applyFont(view, path, typeface)
}
