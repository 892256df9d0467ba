/*
 * A full-screen list for picking a library filter. Callers build it with create(), which packs the
 * filters, a selection UUID and the current filter into arguments, stored as ordinals. onCreate
 * unpacks them, and onCreateView sets up the RecyclerView and fills it at once if a library is
 * already held. onBookLibraryUpdated counts the books for each filter and passes the counts to the
 * adapter. Tapping a row records the choice in FilterListViewSelectorController's selections map
 * under the UUID, then pops the back stack.
 */
package fi.selbenix.booklibraryui.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentFilterBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.RAssert
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.tryCatch
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.rxjava.Single
import java.util.UUID

class FilterSelectorFragment : ActionBarUpdatingFragment() {
    override val actionBarTitle: String?
        get() = context?.resources?.getString(R.string.booklibraryui_title_library)

    override val actionBarId: Int?
        get() = null
    private var listViewAdapter: FilterSelectorListAdapter? = null
    private var listView: RecyclerView? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var selectionUuid: UUID? = null
    private var currentSelection: Filter? = null
    private var filters: List<Filter>? = null
    private val filterController = Provider.libraryFilterController
    private val playlistStore = Provider.playlistStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RAssert.assert(arguments != null)

        // Ordinals are turned back into constants by indexing Filter.values(), so an ordinal
        // outside the enum's range throws here.
        filters = arguments?.getIntArray(KEY_FILTERS)?.map { value -> Filter.values()[value] }
        // Without a stored UUID a fresh random key is used, so a later choice is saved under that
        // new key.
        selectionUuid = (arguments?.getSerializable(KEY_SELECTION_UUID) as? UUID) ?: UUID.randomUUID()
        // getInt yields 0 for a missing key, which selects the first enum constant.
        currentSelection = Filter.values()[arguments?.getInt(KEY_CURRENT_SELECTION) ?: 0]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = BooklibraryuiFragmentFilterBinding.inflate(inflater, container, false)
        listViewManager = LinearLayoutManager(context)
        listViewAdapter = FilterSelectorListAdapter(inflater, ::didSelectFilter)
        listView = view.booklibraryuiFilterList.apply {
            setHasFixedSize(true)
            layoutManager = listViewManager
            adapter = listViewAdapter
        }

        // This fills the list right away when a library is already present; later libraries arrive
        // through onBookLibraryUpdated.
        BookLibraryHolder.bookLibrary?.let(::onBookLibraryUpdated)
        return view.root
    }

    /**
     * Clearing the adapter reference means results that arrive after the view is gone are dropped
     * by the safe call in onBookLibraryUpdated.
     */
    override fun onDestroyView() {
        listView = null
        listViewAdapter = null
        listViewManager = null
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        val filters = filters ?: return
        // zip waits for both the filter controller and the playlist store. apply itself returns a
        // Single, so flatMap unwraps it. Each result pairs a filter with its matching items, and
        // only the size is kept, e.g. ALL with 12 books becomes ALL to 12.
        Single.zip(
            filterController.single,
            playlistStore.single,
            { controller, optional -> controller.apply(filters, bookLibrary, optional.value) }
        ).flatMap { it }.subscribeBy { results ->
            listViewAdapter?.setFilters(
                results.map { it.first to it.second.size },
                currentSelection ?: Filter.ALL
            )
        }
    }

    private fun didSelectFilter(filter: Filter) {
        // With no UUID the choice is not recorded, but the screen is still popped.
        selectionUuid?.let { uuid ->
            FilterListViewSelectorController.Companion.selections[uuid] = filter
        }

        tryCatch {
            val fragmentManager = CompatUtils.getCompatFragmentManager(this)
            fragmentManager?.popBackStack()
        }
    }

    companion object {
        private const val KEY_FILTERS = "filters"
        private const val KEY_SELECTION_UUID = "selectionuuid"
        private const val KEY_CURRENT_SELECTION = "currentselection"

        fun create(
            filters: List<Filter>,
            selectionUuid: UUID,
            currentSelection: Filter
        ) = FilterSelectorFragment().apply {
            arguments = Bundle().apply {
                putIntArray(KEY_FILTERS, filters.map { it.ordinal }.toIntArray())
                putSerializable(KEY_SELECTION_UUID, selectionUuid)
                putInt(KEY_CURRENT_SELECTION, currentSelection.ordinal)
            }
        }
    }
}
