/*
 * Shows and opens the filter choice for one filter list, identified by a uuid. The selection lives
 * in the shared companion map, so every controller with the same uuid reads the same filter, with
 * Filter.ALL as the default.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.R
import java.util.UUID

public class FilterListViewSelectorController(filterView: View, private val uuid: UUID) : FilterSelector {
    private val icon: ImageView = filterView.findViewById(R.id.booklibraryuiFilterItemIcon)
    private val label: TextView = filterView.findViewById(R.id.booklibraryuiFilterItem)

    override val currentSelection: Filter get() = selections[uuid] ?: Filter.ALL

    /**
     * Must be called after the selection changes, because nothing here observes the map to refresh
     * the icon and label.
     */
    public fun updateView() {
        icon.setImageResource(currentSelection.imageResourceId)
        label.setText(currentSelection.titleResourceId)
    }

    public fun showSelectorView(filters: List<Filter>) {
        BookLibraryController.openFragmentInCurrentTab(
            FilterSelectorFragment.create(filters, uuid, currentSelection)
        )
    }

    public companion object {
        /**
         * Selected filter per selector uuid. Retained across fragments, reset on app launch.
         */
        public val selections: MutableMap<UUID, Filter> = mutableMapOf()
    }
}
