/*
 * Exposes the active filter and a listener notified when it changes.
 */
package fi.selbenix.booklibraryui.controllers

interface FilterSelector {
    val currentSelection: Filter

    interface SelectionListener {
        fun onSelectionDidChange(filter: Filter)
    }
}
