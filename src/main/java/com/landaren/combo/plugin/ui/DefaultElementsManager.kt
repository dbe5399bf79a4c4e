package com.landaren.combo.plugin.ui

/**
 * Keeps the elements of the UI named interfaceId in the order they were first registered.
 */
class DefaultElementsManager(private val interfaceId: String) : IElementsManager {

    /**
     * Insertion-ordered; replacing an id keeps its first place.
     */
    private val elements = LinkedHashMap<String, ComboElement>()

    override fun getElement(id: String): ComboElement? = synchronized(elements) { elements[id] }

    /**
     * A copy, so callers may iterate while others register.
     */
    override fun elements(): List<ComboElement> = synchronized(elements) { elements.values.toList() }

    override fun registerElement(element: ComboElement) {
        synchronized(elements) { elements[element.elementId] = element }
    }

    /**
     * E.g. Common.Confirm[Common.Confirm.Notice, Common.Confirm.LeftButton,
     * Common.Confirm.RightButton].
     */
    override fun toString() = "$interfaceId${elements().map { it.elementId }}"
}
