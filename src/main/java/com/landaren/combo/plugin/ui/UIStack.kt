package com.landaren.combo.plugin.ui

/**
 * The replaceable UIs that are shown, the latest last.
 */
object UIStack {
    private val events = ArrayList<IComboUIEvent>()

    fun push(event: IComboUIEvent) = synchronized(events) { events.add(event) }

    /**
     * Removes the first match only; an event pushed twice needs two removes.
     */
    fun remove(event: IComboUIEvent) = synchronized(events) { events.remove(event) }
}
