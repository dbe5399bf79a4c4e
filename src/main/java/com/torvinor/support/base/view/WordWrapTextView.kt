package com.torvinor.support.base.view

import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.Layout
import android.widget.TextView

/**
 * A text view that breaks lines between whole words, never inside one.
 */
class WordWrapTextView(context: Context) : TextView(context) {
    init {
        // Below Android 10 the platform's default breaking and hyphenation remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
            // Without hyphenation, a line break never cuts a word with a hyphen.
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        }
    }
}
