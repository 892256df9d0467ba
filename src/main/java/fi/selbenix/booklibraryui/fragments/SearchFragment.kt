/*
 * Shows a searchable list of library entries, narrowed first by the fragment's arguments and then
 * by the words typed into the search view. The companion factories store an optional list name, a
 * title and a book or music flag in the arguments Bundle, and the private getters read them back
 * on every access. onBookLibraryUpdated picks the base list into books, and updateBookList filters
 * it by the current query and hands the result to the helper. The helper is created in onCreate,
 * before onCreateView calls setupView, so the first list update reaches the helper before its view
 * is set up.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.controllers.Filter
import fi.selbenix.booklibraryui.extensions.bookList
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry

class SearchFragment : ActionBarUpdatingFragment() {

    companion object {
        private const val KEY_BOOK_LIST_NAME = "booklistname"
        private const val KEY_TITLE = "title"
        private const val KEY_IS_BOOK_SEARCH: String = "isbooksearch"
        private const val KEY_IS_MUSIC_SEARCH: String = "ismusicsearch"

        fun topLevelFragment(): SearchFragment {
            return SearchFragment()
        }

        /**
         * A null bookListName leaves the key out, so the bookListName getter returns null and
         * onBookLibraryUpdated falls through to the flag and all-entries branches;
         * allEntriesSearchFragment relies on this.
         */
        fun bookListSearchFragment(bookListName: String?, title: String): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    bookListName?.let {
                        putString(KEY_BOOK_LIST_NAME, bookListName)
                    }
                    putString(KEY_TITLE, title)
                }
            }
        }

        fun allEntriesSearchFragment(title: String): SearchFragment {
            return bookListSearchFragment(bookListName = null, title = title)
        }

        fun bookSearchFragment(title: String): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_BOOK_SEARCH, true)
                    putString(KEY_TITLE, title)
                }
            }
        }

        fun musicSearchFragment(title: String): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_IS_MUSIC_SEARCH, true)
                    putString(KEY_TITLE, title)
                }
            }
        }
    }

    /**
     * A titled fragment shows its title and no navigation id; topLevelFragment sets no arguments,
     * so title is null and the search navigation id is used instead.
     */
    override val actionBarId: Int? get() = if (title != null) null else R.id.booklibraryui_navigation_search
    override val actionBarTitle: String? get() = title

    override val isActionBarHidden: Boolean get() = resources.getBoolean(R.bool.booklibraryui_hide_search_top_bar)

    /**
     * With no arguments, as from topLevelFragment, each of these getters yields null or false.
     */
    private val bookListName get() = arguments?.getString(KEY_BOOK_LIST_NAME, null)
    private val title get() = arguments?.getString(KEY_TITLE, null)
    private val isBookSearch get() = arguments?.getBoolean(KEY_IS_BOOK_SEARCH, false) ?: false
    private val isMusicSearch get() = arguments?.getBoolean(KEY_IS_MUSIC_SEARCH, false) ?: false
    private val onlyBooksAndAudiobooksInBookSearch
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)
    private val onlyBooksAndAudiobooksInTopLevelSearch
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_top_level_search)

    /**
     * Base list before query filtering; while it is null, updateBookList does nothing.
     */
    private var books: List<BookLibraryEntry>? = null

    private var helper: BookListFragmentHelper? = null
    private var searchView: SearchView? = null

    /**
     * Set by setShowKeyboardOnResume and consumed by the next onResume only.
     */
    private var showKeyboardOnResume: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = context ?: return
        // If there is no context, helper stays null and every later helper?. call does nothing.
        helper = BookListFragmentHelper(context, BookCoverOverlayProvider.Type.SEARCH_LIST_ITEM)

        // Fills the list from a library already held. searchView is still null here, so no query
        // is applied and the whole base list is passed on.
        BookLibraryHolder.bookLibrary?.let(::onBookLibraryUpdated)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.booklibraryui_fragment_search, container, false)
        val bookTypeFilter = view.findViewById<RadioGroup>(R.id.fragmentSearchBookType)
        // A titled search offers only Filter.ALL in the radio group, and the top-level search gets
        // the full filter set.
        helper?.setupView(
            view.findViewById(R.id.booklibrary_book_list_view),
            bookTypeFilter,
            if (title != null) {
                listOf(Filter.ALL)
            } else {
                BookListFragmentHelper.bookListFilters
            }
        )
        searchView = configureSearchView(view.findViewById(R.id.fragmentSearchSearchView))
        return view
    }

    override fun onResume() {
        super.onResume()
        if (showKeyboardOnResume) {
            // Collapsing and then expanding the SearchView makes it request focus again, so the
            // keyboard shows; the flag is cleared so this happens once.
            searchView?.isIconified = true
            searchView?.isIconified = false
            showKeyboardOnResume = false
        }
    }

    override fun onDestroyView() {
        helper?.onDestroy()
        // With the view gone, updateBookList sees a null query and still passes the unfiltered
        // base list.
        searchView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        searchView?.clearFocus()
        super.onDestroy()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        // Choice order: a named list wins. Otherwise, or if bookList gives null, the book flag
        // selects BOOK entries, the music flag selects ALBUM entries, and with neither flag all
        // entries are used. For books and for the top level, resource flags may drop podcasts.
        books = bookListName?.let { bookLibrary.bookList(it) }
            ?: if (isBookSearch) {
                bookLibrary.entriesByMediaKind(MediaKind.BOOK).let { bookList ->
                    if (onlyBooksAndAudiobooksInBookSearch) {
                        // Keeps only entries whose isPodcast is exactly false, so entries with
                        // null extraMetadata or a null isPodcast are dropped too.
                        bookList.filter { it.remoteBook.extraMetadata?.isPodcast == false }
                    } else {
                        bookList
                    }
                }
            } else if (isMusicSearch) {
                bookLibrary.entriesByMediaKind(MediaKind.ALBUM)
            } else {
                if (onlyBooksAndAudiobooksInTopLevelSearch) {
                    bookLibrary.allEntries.filter { it.remoteBook.extraMetadata?.isPodcast == false }
                } else {
                    bookLibrary.allEntries
                }
            }
        updateBookList()
    }

    internal fun setShowKeyboardOnResume() {
        showKeyboardOnResume = true
    }

    private fun configureSearchView(searchView: SearchView): SearchView {
        customizeSearchView(searchView)

        searchView.run {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning true marks the submit as handled; clearing focus leaves the text field
                // after the list is refiltered.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    updateBookList()
                    clearFocus()
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Refilters on every keystroke, so the list tracks the query as it is typed.
                    updateBookList()
                    return true
                }
            })
        }

        return searchView
    }

    private fun customizeSearchView(searchView: SearchView) {
        val editText: AutoCompleteTextView =
            searchView.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        // Loads the font from resources, and any exception falls back to the default typeface;
        // search_src_text is the SearchView's inner text field.
        editText.typeface = try {
            ResourcesCompat.getFont(layoutInflater.context, R.font.booklibraryui_search_view)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
    }

    private fun updateBookList() {
        val query = searchView?.query
        // The local copy shadows the field, so query filtering never changes the base list.
        var books = books ?: return
        query?.let {
            if (!it.isEmpty()) {
                // For example, "  red  fox" splits on single spaces into empty strings plus "red"
                // and "fox", and dropping blanks leaves ["red", "fox"]. A query of only spaces is
                // not empty but yields an empty term list.
                val searchTerms: List<String> = it.split(" ").filter { it.isNotBlank() }
                books = books.filter { book -> book.remoteBook.containsSearchTerms(searchTerms) }
            }
        }
        helper?.onBookListShouldUpdate(
            BookListFragmentHelper.bookListFilteredBooks(books)
        )
    }
}
