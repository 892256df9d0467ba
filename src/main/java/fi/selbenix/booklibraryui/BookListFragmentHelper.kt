/*
 * Binds a RecyclerView of library entries to a filter selector and a multi-select delete mode, and
 * opens a details screen when an entry is tapped. setupView builds the layout manager, the adapter
 * and one of three filter-selector setups. onBookListShouldUpdate then supplies the
 * filter-to-entries pairs. Every filter change or list refresh goes through
 * updateBookListViewForFilter, which may show the ALL list instead when all books are of one kind.
 * Delete mode keeps a set of selected GUIDs that the adapter queries through the DeleteDelegate
 * callbacks, and reports changes to the optional outer DeleteDelegate.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterListViewSelectorController
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.fragments.PlaylistFragment
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import java.util.UUID

class BookListFragmentHelper(private val context: Context, private val listType: BookCoverOverlayProvider.Type, private val deleteDelegate: DeleteDelegate? = null, private val selectionDidChangeListener: (() -> Unit)? = null): FilterSelector.SelectionListener, BookListAdapter.DeleteDelegate {

    /**
     * Selected GUIDs for deletion; it is a set, so selecting an entry twice through select-all
     * keeps one copy.
     */
    private val itemsToDelete = mutableSetOf<Guid>()

    /**
     * Entering delete mode only notifies the delegate. Leaving it also empties the selection and
     * redraws so check marks disappear. Assigning the current value does nothing.
     */
    var inDeleteMode : Boolean = false
        set(value) {
            if(field == value) return

            field = value
            if (field) {
                this.deleteDelegate?.onDidEnterDeleteMode()
            } else {
                this.itemsToDelete.clear()
                this.deleteDelegate?.onDidExitDeleteMode()
                this.listViewAdapter?.notifyDataSetChanged()
            }
        }

    private var bookLists: List<Pair<Filter, List<LibraryEntry>>>? = null

    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: BookListAdapter? = null

    private var segmentedControl: View? = null

    private var bookTypeSelectorController: FilterSelector? = null

    val selectedItemCount: Int
        get() {
            return this.itemsToDelete.size
        }

    interface DeleteDelegate {
        fun onDidUpdateSelection(selectedItemCount: Int)
        fun onDeleteItems(guids: List<Guid>)
        fun onDidEnterDeleteMode()
        fun onDidExitDeleteMode()
    }

    val currentFilter : Filter?
        get() = this.bookTypeSelectorController?.currentSelection

    /**
     * Call once the views exist. If bookLists was already set, the adapter starts on the first
     * list. The helper acts as the adapter's delete delegate only when an outer deleteDelegate
     * exists, so without one long presses cannot start delete mode.
     */
    fun setupView(bookListView: RecyclerView, segmentedControl: RadioGroup, filters: List<Filter>, filterView: View? = null, filterUuid: UUID? = null) {
        val itemWidthCalculator = BookListItemWidthCalculator(bookListView, BookListAdapter.ListType.VERTICAL)

        listViewManager = DynamicColumnsGridLayoutManager(context).apply {
            setMaxColumnWidth(itemWidthCalculator.itemWidthWithPadding)
        }
        this.segmentedControl = segmentedControl

        listViewAdapter = BookListAdapter(
                LayoutInflater.from(context),
                itemWidthCalculator,
                this.listType,
                if (deleteDelegate != null) this else null) { onLibraryEntrySelected(it) }

        listViewAdapter?.setBooks(this.bookLists?.get(0)?.second)

        bookListView.layoutManager = listViewManager
        bookListView.adapter = listViewAdapter
        bookListView.itemAnimator = null

        val bookTypeSelectionController: FilterSelector?

        when {
            // More than three filters use the list-view selector, which requires filterView and
            // filterUuid; check throws IllegalStateException if either is null.
            filters.size > 3 -> {
                check(filterView != null)
                check(filterUuid != null)
                segmentedControl.visibility = View.GONE
                filterView.visibility = View.VISIBLE

                val controller = FilterListViewSelectorController(filterView, filterUuid)
                bookTypeSelectionController = controller
                controller.updateView()
                filterView.setOnClickListener{ controller.showSelectorView(filters)}
            }
            // A single filter shows no selector, so currentFilter stays null and lists fall back
            // to ALL.
            filters.size == 1 -> {
                segmentedControl.visibility = View.GONE
                filterView?.visibility = View.GONE
                bookTypeSelectionController = null
            }
            else -> {
                segmentedControl.visibility = View.VISIBLE
                filterView?.visibility = View.GONE
                bookTypeSelectionController = FilterRadioGroupSelectorController(segmentedControl, this, filters, this.currentFilter)
            }
        }

        this.bookTypeSelectorController = bookTypeSelectionController
    }

    /**
     * Reapplies the current filter without scrolling; with no selector it does nothing.
     */
    fun setFilter() {
        val filter = this.currentFilter
        if (filter != null) {
           updateBookListViewForFilter(filter, false)
        }
    }

    /**
     * Expects at least two filter lists. With no selector the ALL list is shown.
     */
    fun onBookListShouldUpdate(bookLists: List<Pair<Filter, List<LibraryEntry>>>) {
        RAssert.assert(bookLists.size >= 2)

        this.bookLists = bookLists

        this.updateBookListViewForFilter(this.currentFilter ?: Filter.ALL, false)
    }

    /**
     * Returns the first list whose filter equals the argument, or null before any lists arrive or
     * when no filter matches.
     */
    fun listForFilter(filter: Filter): List<LibraryEntry>? {
        return this.bookLists?.firstOrNull { it.first == filter }?.second
    }

    /**
     * Example: if every book is epub-only and AUDIOBOOKS is selected, hideFilterSelectorIfNeeded
     * returns true and the ALL list is shown, matching the hidden control.
     */
    private fun updateBookListViewForFilter(filter: Filter, scrollToTop: Boolean) {
        var updatedFilter = filter
        val audioBookFilterShouldBeShownAsAll = this.hideFilterSelectorIfNeeded()
        if (audioBookFilterShouldBeShownAsAll) {
            updatedFilter = Filter.ALL
        }

        this.listViewAdapter?.setBooks(listForFilter(updatedFilter))
        if (scrollToTop) {
            listViewManager?.scrollToPosition(0)
        }
    }

    // Hides the segmented control when every book is of a single kind; returns true if it was hidden.
    private fun hideFilterSelectorIfNeeded(): Boolean {
        // Only the default ALL/AUDIOBOOKS radio-group setup is checked. An empty ALL list leaves
        // visibility unchanged and returns false. A book with both epub and audio makes both flags
        // false, so the control stays visible.
        var areAllBooksEpub = false
        var areAllBooksAudio = false

        val bookLists = this.bookLists
        if (null != bookLists) {
            if (this.isUsingDefaultFilters()) {
                val filteredAllBooks = bookLists[0].second
                if (filteredAllBooks.isNotEmpty()) {
                    areAllBooksEpub = filteredAllBooks.all { it.hasEpub && !it.hasAudio }
                    areAllBooksAudio = filteredAllBooks.all { it.hasAudio && !it.hasEpub }

                    val shouldShowSegmentedControls = !areAllBooksAudio && !areAllBooksEpub
                    this.segmentedControl?.visibility = if (shouldShowSegmentedControls) View.VISIBLE else View.GONE
                }
            }
        }

        return areAllBooksAudio || areAllBooksEpub
    }

    private fun isUsingDefaultFilters(): Boolean {
        // The list comparison depends on order, so the same filters in another order count as
        // non-default.
        return this.bookLists?.map { it.first } == bookListFilters && this.bookTypeSelectorController is FilterRadioGroupSelectorController
    }

    /**
     * Entries other than books and playlists are logged and ignored.
     */
    private fun onLibraryEntrySelected(libraryEntry: LibraryEntry) {
        val fragment: ActionBarUpdatingFragment = when (libraryEntry) {
            is BookLibraryEntry -> BookDetailsFragment.createBookDetailsFragment(libraryEntry)
            is PlaylistResponse -> PlaylistFragment.create(libraryEntry)
            else -> {
                Log.warn { "Unknown library entry type: $libraryEntry" }
                return
            }
        }

        BookLibraryController.openFragmentInCurrentTab(fragment)
    }

    companion object {
        val bookListFilters = listOf(Filter.ALL, Filter.AUDIOBOOKS)

        /**
         * A null input yields two empty lists. The pair order matches bookListFilters, so results
         * passed to onBookListShouldUpdate satisfy both the size assertion and
         * isUsingDefaultFilters.
         */
        fun bookListFilteredBooks(books: List<BookLibraryEntry>?) : List<Pair<Filter, List<BookLibraryEntry>>> {
            val usedBooks = books ?: listOf()
            return listOf(
                        Pair(
                                bookListFilters[0],
                                usedBooks
                        ),
                        Pair(
                                bookListFilters[1],
                                usedBooks.filter { it.remoteBook.hasAudiobook }
                        )
            )
        }

    }

    /**
     * Adds the visible list to the selection without clearing earlier picks, so selections made
     * under other filters remain.
     */
    fun didPressSelectAllButton() {
        if(!this.inDeleteMode) {
            Log.warn { "Select all button pressed despite not being in edit mode." }
            return
        }

        Log.debug { "" }
        // With no selector, currentFilter is null and select-all does nothing.
        val currentFilter = this.currentFilter ?: return
        // Uses the same ALL substitution as the display, so it selects exactly what is on screen.
        val currentBookList = this.listForFilter(if (this.hideFilterSelectorIfNeeded()) Filter.ALL else currentFilter) ?: return
        currentBookList.forEach {
            itemsToDelete.add(it.guid)
        }

        notifyDidUpdateSelection()
    }

    /**
     * Hands the delegate a copy of the selection; the selection and delete mode stay as they are
     * until the delegate changes them.
     */
    fun didPressDeleteButton() {
        if(!this.inDeleteMode) {
            Log.warn { "Delete button pressed despite not being in edit mode." }
            return
        }

        Log.debug { "" }
        this.deleteDelegate?.onDeleteItems(this.itemsToDelete.toList())
    }

    /**
     * Leaving delete mode before the adapter reference is dropped lets the exit callbacks and
     * redraw run. bookLists is kept, so a later setupView can show it again.
     */
    fun onDestroy() {
        this.listViewAdapter?.onDestroy()
        this.inDeleteMode = false
        this.listViewManager = null
        this.listViewAdapter = null
        this.bookTypeSelectorController = null
        this.segmentedControl = null
    }

    /**
     * Redraws the whole list because any row's check mark may have changed.
     */
    private fun notifyDidUpdateSelection() {
        this.deleteDelegate?.onDidUpdateSelection(this.itemsToDelete.size)
        listViewAdapter?.notifyDataSetChanged()
    }

    /**
     * A user-chosen filter scrolls back to the top, unlike data refreshes, and then notifies the
     * optional listener.
     */
    override fun onSelectionDidChange(filter: Filter) {
        Log.debug { filter.toString() }
        updateBookListViewForFilter(filter, true)
        this.selectionDidChangeListener?.invoke()
    }

    /**
     * Toggles membership; it does not check delete mode itself.
     */
    override fun onDidSelectItem(guid: Guid) {
        Log.debug { guid.toString() }

        if (this.itemsToDelete.contains(guid)) {
            this.itemsToDelete.remove(guid)
        } else {
            this.itemsToDelete.add(guid)
        }
        this.notifyDidUpdateSelection()
    }

    /**
     * Enters delete mode if needed, then toggles, so a long press on an entry that is already
     * selected deselects it.
     */
    override fun onDidLongPressItem(guid: Guid) {
        Log.debug { guid. toString() }
        if (!this.inDeleteMode) {
            this.inDeleteMode = true
        }
        this.onDidSelectItem(guid)
    }

    override fun isInDeleteMode(): Boolean {
        return this.inDeleteMode
    }

    /**
     * Outside delete mode this reports false even for GUIDs still in the set.
     */
    override fun isItemSelected(guid: Guid): Boolean {
        if (!this.inDeleteMode) {
            return false
        }
        return this.itemsToDelete.contains(guid)
    }
}
