package com.torvinor.host

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

/** The shown text view under this view whose text is text. */
fun View.withText(text: String): TextView = texts().first { it.text.toString() == text }

/** The texts shown under this view, in order. */
fun View.texts(): List<TextView> = when {
    // A hidden view and all of its children are left out.
    !isShown -> emptyList()
    this is TextView -> listOf(this)
    // Children are walked in index order, so the texts come out in layout order.
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The non-empty texts shown under this view, in order. */
fun View.shownTexts(): List<String> = texts().map { it.text.toString() }.filter { it.isNotEmpty() }

/** The latest dialog shown, and its content. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Throws if the dialog has no window.
 */
fun Dialog.content(): View = window!!.decorView
