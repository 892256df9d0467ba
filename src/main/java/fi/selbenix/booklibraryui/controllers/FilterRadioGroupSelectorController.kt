/*
 * Binds two or three radio buttons of a segmented control to a list of filters and reports the
 * user's choice. The constructor maps list positions to buttons: index 0 to the all-books button,
 * index 1 to the second button and index 2 to the optional downloads button. It then hands those
 * buttons to SegmentedControlController, whose tap callback goes through changeSelection. That
 * method updates currentSelection and calls the listener only when the filter actually differs.
 */
package fi.selbenix.booklibraryui.controllers

import android.widget.RadioButton
import android.widget.RadioGroup
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.RAssert

class FilterRadioGroupSelectorController(
    radioGroup: RadioGroup,
    private var selectionListener: FilterSelector.SelectionListener,
    filters: List<Filter>,
    initialFilter: Filter? = null
) : FilterSelector {
    override var currentSelection: Filter = initialFilter ?: Filter.ALL
        private set
    private val segmentedControlController: SegmentedControlController

    init {
        // Only two or three filters fit, because the layout provides at most three buttons and the
        // click mapping reads indices 0 to 2.
        RAssert.assert(filters.size == 2 || filters.size == 3)
        val allButton = radioGroup.findViewById<RadioButton>(R.id.segmentedControlButtonAllBooks)
        val audiobooksButton = radioGroup.findViewById<RadioButton>(R.id.segmentedControlButtonAllBooksFiltered)
        // The second button is relabelled only when filters[1] is exactly CURRENTLY_READING; any
        // other filter in that slot gets the audiobooks label.
        audiobooksButton.text = if (filters[1] === Filter.CURRENTLY_READING) {
            radioGroup.resources.getString(R.string.booklibraryui_segmented_control_library_currently_reading)
        } else {
            radioGroup.resources.getString(R.string.booklibraryui_segmented_control_library_audiobooks)
        }
        val buttons = ArrayList<RadioButton>().apply {
            add(allButton)
            add(audiobooksButton)
        }
        var downloadsButton: RadioButton? = null
        if (filters.size == 3) {
            downloadsButton = radioGroup.findViewById<RadioButton>(R.id.segmentedControlButtonDownloaded)
            buttons.add(downloadsButton)
        }
        // The starting button follows currentSelection, not the filters list. For example,
        // DOWNLOADED with only two filters finds downloadsButton null, and the elvis falls back to
        // allButton, as it does after a failed assert.
        val initialSelectedButton = when (currentSelection) {
            Filter.ALL -> allButton
            Filter.AUDIOBOOKS, Filter.CURRENTLY_READING -> audiobooksButton
            Filter.DOWNLOADED -> downloadsButton
            else -> {
                RAssert.fail { "Unexpected filter in list of filters: $currentSelection" }
                null
            }
        } ?: allButton
        segmentedControlController = SegmentedControlController(radioGroup.context, buttons, initialSelectedButton) { button ->
            if (button == allButton) {
                changeSelection(filters[0])
            } else if (button == audiobooksButton) {
                changeSelection(filters[1])
            } else if (button == downloadsButton) {
                changeSelection(filters[2])
            }
        }
    }

    /**
     * Re-tapping the active button sets the same filter again, so this guard keeps the listener
     * from being called for a selection that did not change.
     */
    private fun changeSelection(filter: Filter) {
        if (currentSelection != filter) {
            currentSelection = filter
            selectionListener.onSelectionDidChange(filter)
        }
    }
}
