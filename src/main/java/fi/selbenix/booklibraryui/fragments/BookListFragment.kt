/*
 * Shows the books of one category or one book list, chosen by the arguments that createFragment
 * stores. onCreate reads those arguments, creates the helper and fills it from the library if one
 * is already loaded. onCreateView attaches the helper to the list view and the radio-group filter.
 * onBookLibraryUpdated picks the book source by list type and passes the filtered books to the
 * helper, or leaves the screen when the category is missing.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookListCategory
import fi.selbenix.booklibraryui.BookListFragmentHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.extensions.bookList
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.tryCatch
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.utils.CompatUtils

class BookListFragment : ActionBarUpdatingFragment() {
    enum class BookListType {
        CATEGORY, BOOK_LIST;
    }

    private val eventLogger = Provider.eventLogger
    private val bookLibraryCategories = Provider.bookLibraryCategories

    private var listIdentifier: String? = null
    private var title: String? = null
    private var bookListType: BookListType? = null

    private var helper: BookListFragmentHelper? = null

    override val actionBarId: Int? get() = null

    override val actionBarTitle: String? get() = this.title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a context the method returns before creating the helper, so every later helper
        // call does nothing and the list stays empty.
        val context = this.context ?: return

        this.listIdentifier = arguments?.getString(KEY_LIST_IDENTIFIER)
        this.title = arguments?.getString(KEY_TITLE)
        // The type is stored as an enum ordinal, so reordering BookListType changes how existing
        // arguments are read; with no arguments the fallback is CATEGORY.
        this.bookListType = BookListType.values()[arguments?.getInt(KEY_TYPE) ?: BookListType.CATEGORY.ordinal]

        helper = BookListFragmentHelper(context, BookCoverOverlayProvider.Type.CATEGORY_LIST_ITEM)

        // This runs after the helper is created because onBookLibraryUpdated sends its results to
        // the helper; if no library is loaded yet, nothing is shown until a later update.
        BookLibraryHolder.bookLibrary?.let { onBookLibraryUpdated(it) }

        eventLogger.get { eventLogger ->
            eventLogger.value?.let { logger ->
                val event = Event.create("Did open book category")
                event.setAttribute("BookCategory", title)
                logger.onEvent(event)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.booklibraryui_fragment_book_list, container, false)

        val buttonGroup = view.findViewById<RadioGroup>(R.id.fragmentLibraryBookType)

        helper?.setupView(view.findViewById(R.id.booklibrary_book_list_view), buttonGroup, BookListFragmentHelper.bookListFilters)
        // The filter is applied only after setupView has connected the list view and button group.
        helper?.setFilter()

        return view
    }

    override fun onDestroyView() {
        // The helper is released before the superclass tears down the view it was attached to.
        helper?.onDestroy()

        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        when (bookListType) {
            BookListType.CATEGORY -> {
                bookLibraryCategories.get { model ->
                    val category = model.booksInCategories[listIdentifier]

                    // A missing key gives null, which also fails this check, so an unknown
                    // identifier closes the screen.
                    if (category is BookListCategory) {
                        helper?.onBookListShouldUpdate(BookListFragmentHelper.bookListFilteredBooks(category.bookList))
                    } else {
                        // The category is not available, leave this screen
                        tryCatch {
                            // Popping the back stack is wrapped in tryCatch, so a failure to leave
                            // the screen does not propagate from this callback.
                            CompatUtils.getCompatFragmentManager(this)?.let {
                                it.popBackStack()
                            }
                        }
                    }
                }
            }

            BookListType.BOOK_LIST -> {
                val bookList = bookLibrary.bookList(listIdentifier)

                helper?.onBookListShouldUpdate(BookListFragmentHelper.bookListFilteredBooks(bookList))
            }

            else -> { }
        }
    }

    companion object {
        fun createFragment(
                listIdentifier: String?,
                title: String?,
                bookListType: BookListType
        ): BookListFragment {
            val args = Bundle()
            args.putString(KEY_LIST_IDENTIFIER, listIdentifier)
            // A missing title falls back to the identifier, e.g. createFragment("fav", null,
            // BOOK_LIST) shows "fav" in the action bar.
            args.putString(KEY_TITLE, title ?: listIdentifier)
            args.putInt(KEY_TYPE, bookListType.ordinal)

            return BookListFragment().apply {
                arguments = args
            }
        }
    }
}

private const val KEY_LIST_IDENTIFIER = "listidentifier"

private const val KEY_TITLE = "title"

private const val KEY_TYPE = "type"
