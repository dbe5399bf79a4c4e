package com.landaren.combo.plugin.ui

/**
 * The elements of one replaceable UI, by element id.
 */
interface IElementsManager {
    /**
     * Null when no element of that id is registered.
     */
    fun getElement(id: String): ComboElement?

    fun elements(): List<ComboElement>

    /**
     * An element with the id of one already registered replaces it.
     */
    fun registerElement(element: ComboElement)
}
