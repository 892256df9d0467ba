/*
 * Shows the library's categories in a vertical RecyclerView and opens the matching screen in the
 * current tab when a row is tapped. Category data comes from the bookLibraryCategories provider.
 * onCreate fetches it once, and each onCreateView subscribes to later updates. Both paths go
 * through updateCategories, which caches the map and pushes its values to the adapter when a view
 * exists. The cached map outlives the view, so a recreated view is filled from it at once.
 * onDestroyView drops the view objects and clears the subscriptions, so no callback keeps them
 * alive.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookListCategory
import fi.selbenix.booklibraryui.CategoryDescription
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.CompositionCategory
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.adapters.AllBooksCategoryListAdapter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentAllBooksBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.rxjava.disposables.CompositeDisposable

internal class AllBooksFragment : ActionBarUpdatingFragment() {
    override val actionBarId: Int = R.id.booklibraryui_navigation_all_books
    override val actionBarTitle: String? = null

    private val disposeBag = CompositeDisposable()
    private val bookLibraryCategories: ProviderSingleWrapper<BookLibraryCategories> =
        Provider.bookLibraryCategories
    private val categoryListIconProvider: CategoryListIconProvider?
        get() = Provider.categoryListIconProvider
    /**
     * This getter and hideMusic read resources on every access, so they must only run while the
     * fragment is attached to a context.
     */
    private val showSearchButton: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_all_books_list_is_search)
    private val hideMusic: Boolean
        get() = resources.getBoolean(R.bool.booklibraryui_only_books_and_audiobooks_in_all_books)

    // set in onCreateView, nulled out in onDestroyView
    private var listView: RecyclerView? = null
    private var listViewAdapter: AllBooksCategoryListAdapter? = null
    private var listViewManager: RecyclerView.LayoutManager? = null
    /**
     * onCategorySelected looks up the adapter's selected string here. Strings not in the map, or
     * any string before the first load, lead to no navigation.
     */
    private var categories: Map<String, CategoryDescription>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If this result arrives before any view exists, the adapter is still null and the map is
        // only cached. onCreateView then seeds the adapter from it.
        bookLibraryCategories.get { this.updateCategories(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = BooklibraryuiFragmentAllBooksBinding.inflate(inflater, container, false)

        this.listViewManager = LinearLayoutManager(this.context)
        this.listViewAdapter = AllBooksCategoryListAdapter(
            LayoutInflater.from(this.context),
            this.categoryListIconProvider
        ) { category ->
            this.onCategorySelected(category)
        }

        // Seeds the new adapter with whatever is already cached, possibly null if the first fetch
        // has not finished. Later changes arrive through the subscription below.
        this.listViewAdapter?.setCategories(this.categories?.values?.toList())

        this.listView = binding.categoryListView.apply {
            this.setHasFixedSize(true)
            this.layoutManager = listViewManager
            this.adapter = listViewAdapter
        }

        // Subscribed once per view and added to disposeBag, which onDestroyView clears, so
        // subscriptions do not pile up when the view is recreated.
        this.bookLibraryCategories.get { bookLibraryCategories ->
            this.disposeBag.add(
                bookLibraryCategories.categoriesDidUpdate.subscribe {
                    this.updateCategories(bookLibraryCategories)
                }
            )
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this.showSearchButton) {
            // The safe cast yields null when the view is missing or is not an ImageButton. In that
            // case no search button is shown.
            val actionBarButton =
                view.findViewById<View>(R.id.booklibraryui_action_bar_right_button) as? ImageButton

            actionBarButton?.apply {
                setImageResource(R.drawable.booklibraryui_search_button)
                visibility = View.VISIBLE

                setOnClickListener { this@AllBooksFragment.onSearchButtonClicked() }
            }
        }
    }

    override fun onDestroyView() {
        this.listView = null
        this.listViewAdapter = null
        this.listViewManager = null
        // clear instead of dispose so the bag stays usable when the view is recreated
        this.disposeBag.clear()
        super.onDestroyView()
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
    }

    /**
     * Replaces the whole map rather than merging into it. The adapter always receives the full
     * current list of values.
     */
    private fun updateCategories(bookLibraryCategories: BookLibraryCategories) {
        this.categories = bookLibraryCategories.booksInCategories
        this.listViewAdapter?.setCategories(this.categories?.values?.toList())
    }

    private fun onCategorySelected(category: String) {
        Log.debug { category }

        // Because this when is used as an expression, it must cover every CategoryDescription
        // subtype. Adding a subtype therefore needs a new branch here.
        val fragment = when (val description = this.categories?.get(category) ?: return) {
            is BookListCategory -> {
                if (description.isSearchView) {
                    searchFragment(getString(R.string.booklibraryui_all_books))
                } else {
                    // The category name is passed for both string arguments.
                    BookListFragment.createFragment(
                        category,
                        category,
                        BookListFragment.BookListType.CATEGORY
                    )
                }
            }
            is CompositionCategory -> {
                CompositionFragment.createCategoryFragment(category, category)
            }
        }

        BookLibraryController.openFragmentInCurrentTab(fragment)
    }

    private fun onSearchButtonClicked() {
        BookLibraryController
            .openFragmentInCurrentTab(searchFragment(getString(R.string.booklibraryui_title_search)))
    }

    /**
     * hideMusic picks a books-only search over one that covers all entries. Both the search button
     * and category rows flagged isSearchView use this, differing only in the title they pass.
     */
    private fun searchFragment(title: String): SearchFragment {
        return if (hideMusic) {
            SearchFragment.bookSearchFragment(title)
        } else {
            SearchFragment.allEntriesSearchFragment(title)
        }
    }
}
