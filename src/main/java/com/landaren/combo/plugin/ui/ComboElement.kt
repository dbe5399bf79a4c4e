package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * One element of a replaceable UI: its text, whether it shows, and what its use invokes with the
 * answer (e.g. {"checked":true}).
 */
class ComboElement(
    val elementId: String,
    val invocation: (JSONObject, INormalCallback?) -> Unit,
    val text: String,
    val visible: Boolean,
    val extra: String,
) {
    /**
     * The only mutable field: a check box's state changes while the element stays registered.
     */
    var isChecked: Boolean = false
}

object ComboElementFactory {
    /**
     * messageHintInText becomes the element's text.
     */
    fun baseElement(
        elementId: String,
        elementCallback: (JSONObject, INormalCallback?) -> Unit,
        messageHintInText: String,
        visibility: Boolean,
        extra: String,
    ) = ComboElement(elementId, elementCallback, messageHintInText, visibility, extra)
}
