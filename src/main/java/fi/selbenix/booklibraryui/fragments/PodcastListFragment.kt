/*
 * Shows one podcast's books, given as GUIDs in the arguments, in a grid with a radio-group filter.
 * createBookListFragment packs the title and GUID strings into the arguments, and onCreate turns
 * them back into a title and Guids. onCreateView builds the RecyclerView and the filter
 * controller, then loads the current library. onBookLibraryUpdated looks the GUIDs up in the
 * library, decides whether the filter control is shown and hands the selected list to the adapter.
 * User filter changes come back through onSelectionDidChange.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.controllers.FilterRadioGroupSelectorController
import fi.selbenix.booklibraryui.controllers.FilterSelector
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Log

class PodcastListFragment : ActionBarUpdatingFragment(), FilterSelector.SelectionListener {
    override val actionBarId: Int? = null
    /**
     * Reads podcastTitle on every access, so it reflects the argument parsed in onCreate.
     */
    override val actionBarTitle: String? get() = podcastTitle

    private var podcastTitle: String? = null
    private var segmentedControl: RadioGroup? = null
    private var listView: RecyclerView? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    private var listViewAdapter: BookListAdapter? = null
    /**
     * Strings for which Guid.newGuid returns null are dropped by mapNotNull.
     */
    private var bookGuids: List<Guid>? = null
    private var books: List<BookLibraryEntry>? = null
    /**
     * Includes every book with audio, even books that also have an epub.
     */
    private var audiobooks: List<BookLibraryEntry>? = null
    private var bookTypeSelectorController: FilterRadioGroupSelectorController? = null
    /**
     * Null until the user picks a filter or the control is hidden; setBookType treats null as ALL.
     */
    private var currentFilter: Filter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        podcastTitle = arguments?.getString("podcasttitle")
        bookGuids = arguments?.getStringArrayList("bookguids")?.mapNotNull { Guid.newGuid(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.booklibraryui_fragment_book_list, container, false)

        // List view
        val listView = view.findViewById<RecyclerView>(R.id.booklibrary_book_list_view)
        // The same calculator sizes the grid columns and the adapter's items, so both agree on the
        // item width.
        val itemWidthCalculator = BookListItemWidthCalculator(listView, BookListAdapter.ListType.VERTICAL)
        val libraryViewManager = DynamicColumnsGridLayoutManager(context).apply {
            setMaxColumnWidth(itemWidthCalculator.getItemWidthWithPadding())
        }
        listViewManager = libraryViewManager
        listViewAdapter = BookListAdapter(
                LayoutInflater.from(context),
                itemWidthCalculator,
                BookCoverOverlayProvider.Type.PODCAST_LIST_ITEM,
        ) { onBookSelected(it) }
        listView.layoutManager = libraryViewManager
        listView.adapter = listViewAdapter
        this.listView = listView

        // Filters
        val bookTypeSelector = view.findViewById<RadioGroup>(R.id.fragmentLibraryBookType)
        // The radio group reports selections to this fragment through onSelectionDidChange.
        bookTypeSelectorController = FilterRadioGroupSelectorController(
            bookTypeSelector,
            this,
            BookListFragmentHelper.bookListFilters
        )
        segmentedControl = bookTypeSelector

        // Load books
        BookLibraryHolder.getBookLibrary()?.let { onBookLibraryUpdated(it) }

        return view
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        // GUIDs missing from the library are skipped, and the order of bookGuids is kept.
        books = bookGuids?.mapNotNull { bookLibrary.book(it) }
        audiobooks = books?.filter { it.remoteBook.hasAudio }
        // Hide the segmented control if there are not both audiobooks and ebooks in here,
        // since then it doesn't make sense to show it.
        val allAudioOnly = books?.all { it.remoteBook.hasAudio && !it.remoteBook.hasEpub } ?: false
        // An empty list makes both all() checks true, so the control is hidden. A null list makes
        // both false, so it stays visible. A mix of audio-only and dual-format books also keeps it
        // visible.
        val allEpubOnly = books?.all { it.remoteBook.hasEpub && !it.remoteBook.hasAudio } ?: false
        if (allAudioOnly || allEpubOnly) {
            segmentedControl?.visibility = View.GONE
            // Forces ALL, replacing any earlier selection, because the hidden control can no
            // longer change it.
            currentFilter = Filter.ALL
        } else {
            segmentedControl?.visibility = View.VISIBLE
        }
        setBookType(currentFilter ?: Filter.ALL)
    }

    override fun onSelectionDidChange(filter: Filter) {
        Log.debug { filter.toString() }
        currentFilter = filter
        setBookType(filter)
    }

    private fun onBookSelected(bookLibraryEntry: LibraryEntry) {
        Log.debug { bookLibraryEntry.toString() }
        val bookDetailsFragment = BookDetailsFragment.createBookDetailsFragment(bookLibraryEntry)
        BookLibraryController.openFragmentInCurrentTab(bookDetailsFragment)
    }

    /**
     * Any filter other than ALL or AUDIOBOOKS passes null to the adapter.
     */
    private fun setBookType(filter: Filter) {
        setBooks(when (filter) {
            Filter.ALL -> books
            Filter.AUDIOBOOKS -> audiobooks
            else -> null
        })
    }

    private fun setBooks(books: List<BookLibraryEntry>?) {
        listViewAdapter?.setBooks(books)
        // Jumps back to the top on every list change, since the old scroll position refers to
        // different items.
        listViewManager?.scrollToPosition(0)
    }

    companion object {
        /**
         * The argument keys must match the ones onCreate reads. GUIDs are stored as strings and
         * parsed back there.
         */
        fun createBookListFragment(title: String, guids: List<Guid>): PodcastListFragment {
            val bundle = Bundle().apply {
                putString("podcasttitle", title)
                putStringArrayList("bookguids", ArrayList(guids.map { it.toString() }))
            }
            return PodcastListFragment().apply {
                arguments = bundle
            }
        }
    }
}
