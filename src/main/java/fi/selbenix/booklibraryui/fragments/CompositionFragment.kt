/*
 * Shows a grid of composition items whose source depends on the fragment's arguments: a category,
 * a named composition, or the featured or podcasts tab. onCreate hands the current book library to
 * onBookLibraryUpdated, which picks a composition name and calls createViewModel. createViewModel
 * subscribes to the view model provider and pushes each emitted model into the adapter.
 * onCreateView builds the layout manager, adapter and list, and onDestroyView clears them, while
 * the subscription lives until onDestroy. The span lookup reads the provider's current model, so
 * it only lines up with the adapter when both hold the same model.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.appContentCompositions
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.CompositionCategory
import fi.selbenix.booklibraryui.DynamicColumnsGridLayoutManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.adapters.CompositionListAdapter
import fi.selbenix.booklibraryui.analytics.EventLoggingHelper
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentCompositionBinding
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModelProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.tryCatch
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.functions.Consumer

class CompositionFragment : ActionBarUpdatingFragment() {

    /**
     * Kept so onDestroyView can call its onDestroy before the reference is dropped.
     */
    private var bookListItemWidthCalculator: BookListItemWidthCalculator? = null

    private var listView: RecyclerView? = null
    private var listViewAdapter: CompositionListAdapter? = null
    private var listViewManager: GridLayoutManager? = null
    /**
     * Created once, on the first createViewModel call, with that call's composition name, then
     * reused for every later call.
     */
    private var viewModelProvider: CompositionViewModelProvider? = null
    /**
     * Outlives view recreation and is disposed only in onDestroy.
     */
    private var viewModelDisposable: Disposable? = null

    private val bookLibraryCategories: ProviderSingleWrapper<BookLibraryCategories> = Provider.bookLibraryCategories
    private val appconfigStore: ProviderSingleWrapper<AppconfigStore> = Provider.appconfigStore

    /**
     * Bundle.getInt returns 0 for a missing key, so category fragments get 0 here rather than
     * null, unless arguments is null.
     */
    override val actionBarId: Int? get() = arguments?.getInt("actionbarid")

    /**
     * A category name takes precedence over the plain title argument.
     */
    override val actionBarTitle: String? get() = arguments?.getString("category")
        ?: arguments?.getString("title")

    /**
     * The action bar is hidden exactly when the featured logo is shown.
     */
    override val isActionBarHidden: Boolean get() = showLogo

    private val category: String? get() = arguments?.getString("category")
    private val compositionName: String? get() = arguments?.getString("compositionname")
    private val isFeaturedFragment: Boolean get() = actionBarId == Tab.FEATURED.id
    private val isPodcastsFragment: Boolean get() = actionBarId == Tab.PODCASTS.id
    private val isMusicFragment: Boolean get() = actionBarId == Tab.MUSIC.id
    private val showLogo: Boolean get() = isFeaturedFragment && resources.getBoolean(R.bool.booklibraryui_show_featured_logo)
    /**
     * Needs both a category or the music tab and the resource flag; the click handler below covers
     * only those two cases.
     */
    private val showSearchButton: Boolean get() = (category != null || isMusicFragment) && resources.getBoolean(R.bool.booklibraryui_search_button_in_composition_category)
    private val bookListNameForSearch: String? get() = arguments?.getString("booklistname")
    private val showPodcastItemsInFeatured: Boolean get() = resources.getBoolean(R.bool.booklibraryui_show_podcast_items_in_featured)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If no library is loaded yet, nothing is built here and the overridden
        // onBookLibraryUpdated is the later entry point.
        BookLibraryHolder.getBookLibrary()?.let { onBookLibraryUpdated(it) }
        category?.let { EventLoggingHelper.didOpenCategory(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BooklibraryuiFragmentCompositionBinding.inflate(inflater, container, false)

        // Measures the list view itself, so item widths follow the width of this fragment's list.
        val calculator = BookListItemWidthCalculator(
            widthProvider = binding.booklibraryuiCompositionView,
            listType = BookListAdapter.ListType.VERTICAL,
        ).apply {
            DynamicColumnsGridLayoutManager(context).also {
                it.setMaxColumnWidth(this.getItemWidthWithPadding())
                it.setSpanSizeLookup(spanSizeLookup)
                // Stored before the adapter exists because spanSizeLookup reads
                // listViewManager.spanCount.
                listViewManager = it
            }
        }

        listViewAdapter = CompositionListAdapter(
            layoutInflater = inflater,
            listener = adapterListener,
            bookListItemWidthCalculator = calculator,
            viewConfiguration = viewConfiguration(),
            featuredHeaderViewUpdater = BookLibraryController.getFeaturedHeaderViewUpdater()
        ).also {
            // Each new view gets a fresh adapter, seeded with the provider's latest model, because
            // emissions that arrive while there is no view are dropped at the null adapter in
            // createViewModel.
            it.setViewModel(viewModelProvider?.viewModel)
        }
        bookListItemWidthCalculator = calculator

        listView = binding.booklibraryuiCompositionView.apply {
            layoutManager = listViewManager
            adapter = listViewAdapter
            isNestedScrollingEnabled = false
        }

        // Registered under the same showLogo condition that onDestroyView uses to unregister it,
        // so each registration is paired with one removal.
        if (showLogo) {
            BookLibraryController.addActionBarUpdateListener(actionBarUpdateListener)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the button is missing or is not an ImageButton, the safe cast yields null and every
        // this?. step is skipped.
        if (showSearchButton) {
            (view.findViewById(R.id.booklibraryui_action_bar_right_button) as? ImageButton).apply {
                this?.setImageResource(R.drawable.booklibraryui_search_button)
                this?.visibility = View.VISIBLE
                this?.setOnClickListener { onSearchButtonClicked() }
            }
        }
    }

    override fun onDestroyView() {
        bookListItemWidthCalculator?.onDestroy()
        if (showLogo) {
            BookLibraryController.removeActionBarUpdateListener(actionBarUpdateListener)
        }

        // Drops view references so the fragment holds no views between onDestroyView and a later
        // onCreateView.
        bookListItemWidthCalculator = null
        listView = null
        listViewAdapter = null
        listViewManager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposed here rather than in onDestroyView so the model keeps updating while the view is
        // recreated.
        viewModelDisposable?.dispose()
        viewModelDisposable = null

        super.onDestroy()
    }

    /**
     * Branch order matters: a category wins over a composition name, then the featured and
     * podcasts tabs. For example, the music fragment has "_music" and no category, so it takes the
     * composition-name branch with podcast items off.
     */
    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        val category = this.category
        val compositionName = this.compositionName
        // May be null, in which case the featured and podcasts branches are skipped and nothing is
        // built.
        val appconfig = appconfigStore.get()?.appconfig

        when {
            category != null -> {
                // The lookup is asynchronous; a category mapped to a CompositionCategory builds
                // its composition with podcast items enabled.
                bookLibraryCategories.get { bookLibraryCategories ->
                    when (val desc = bookLibraryCategories.booksInCategories[category]) {
                        is CompositionCategory -> createViewModel(bookLibrary, desc.compositionName, true)
                        // The category has no composition to show, so leave this fragment
                        else -> tryCatch { CompatUtils.getCompatFragmentManager(this)?.popBackStack() }
                    }
                }
            }
            compositionName != null -> createViewModel(bookLibrary, compositionName)
            isFeaturedFragment && appconfig != null -> {
                // getOrNull keeps a missing or empty composition list from throwing; featured uses
                // index 0 and podcasts uses index 1.
                appconfig.appContentCompositions?.getOrNull(0)?.let {
                    createViewModel(bookLibrary, it, showPodcastItemsInFeatured)
                }
            }
            isPodcastsFragment && appconfig != null -> {
                appconfig.appContentCompositions?.getOrNull(1)?.let {
                    createViewModel(bookLibrary, it, true)
                }
            }
        }
    }

    /**
     * Only the podcasts tab gets custom colours and hides item and book-list titles; every other
     * case passes null to the adapter.
     */
    private fun viewConfiguration() =
        if (isPodcastsFragment) {
            CompositionListAdapter.CompositionViewConfiguration(
                mainTextColor = ResourcesCompat.getColor(resources, R.color.booklibraryuiPodcastListMainTextColor, null),
                mainBackgroundColor = ResourcesCompat.getColor(resources, R.color.booklibraryuiPodcastListMainBackgroundColor, null),
                alternateTextColor = ResourcesCompat.getColor(resources, R.color.booklibraryuiPodcastListAlternateTextColor, null),
                alternateBackgroundColor = ResourcesCompat.getColor(resources, R.color.booklibraryuiPodcastListAlternateBackgroundColor, null),
                shouldShowItemTitleAndBookListTitle = false
            )
        } else {
            null
        }

    internal fun createViewModel(bookLibrary: BookLibrary, compositionName: String, isPodcastItemEnabled: Boolean = false) {
        // A later call with a different compositionName still reuses the first provider.
        viewModelProvider ?: let { viewModelProvider = CompositionViewModelProvider(compositionName) }

        // Each library update replaces the old subscription, so only one stream feeds the adapter.
        viewModelDisposable?.dispose()
        viewModelDisposable = viewModelProvider?.
            viewModel(bookLibrary, isPodcastItemEnabled, showLogo)?.subscribe(Consumer {
                listViewAdapter?.setViewModel(it)
            })
    }

    // Inline books take a single column, every other item spans the whole row
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // With spanCount 3, INLINE_BOOK items take 1 span and sit three to a row, while other
        // items take 3. When no model exists yet, the type is null and the item gets the full row.
        override fun getSpanSize(position: Int): Int = when(viewModelProvider?.viewModel?.items?.get(position)?.type) {
            CompositionViewModel.Item.Type.INLINE_BOOK -> 1
            else -> listViewManager?.spanCount ?: 1
        }
    }

    private val actionBarUpdateListener = object : ActionBarUpdateListener {
        override fun onShouldUpdateActionBar() {
            updateHeader()
        }
    }
    /**
     * Rebinds only position 0, and only when the logo is shown.
     */
    private fun updateHeader() = if (showLogo) listViewAdapter?.notifyItemChanged(0) else Unit

    private fun onSearchButtonClicked() {
        // A category search needs the booklistname argument; without it the click does nothing.
        if (category != null) {
            bookListNameForSearch?.let { bookListNameForSearch ->
                BookLibraryController.openFragmentInCurrentTab(
                    SearchFragment.bookListSearchFragment(bookListNameForSearch, category ?: bookListNameForSearch))
            }
        } else if (isMusicFragment) {
            // The music search is titled with the localized search string.
            BookLibraryController.openFragmentInCurrentTab(
                SearchFragment
                    .musicSearchFragment(resources.getString(R.string.booklibraryui_title_search)))
        }
    }

    companion object {
        /**
         * Category fragments carry no action bar id; bookListName is optional but is required for
         * the search button to do anything.
         */
        fun createCategoryFragment(category: String, bookListName: String?) = CompositionFragment().apply {
            arguments = Bundle().apply {
                putString("category", category)
                bookListName?.let { putString("booklistname", it) }
            }
        }

        fun createMusicFragment() = CompositionFragment().apply {
            arguments = Bundle().apply {
                // Fixes the composition name, so onBookLibraryUpdated takes the composition-name
                // branch, and the MUSIC id enables the music search button.
                putString("compositionname", "_music")
                putInt("actionbarid", Tab.MUSIC.id)
            }
        }

        /**
         * Featured and podcasts carry only a tab id; their composition name comes from appconfig
         * at update time.
         */
        fun createFeaturedFragment() = CompositionFragment().apply {
            arguments = Bundle().apply {
                putInt("actionbarid", Tab.FEATURED.id)
            }
        }

        fun createPodcastsFragment() = CompositionFragment().apply {
            arguments = Bundle().apply {
                putInt("actionbarid", Tab.PODCASTS.id)
            }
        }
    }

    /**
     * Each selection opens a new fragment in the current tab.
     */
    private val adapterListener = object : CompositionListAdapter.Listener {
        override fun onBookSelected(libraryEntry: LibraryEntry) =
            BookLibraryController.openFragmentInCurrentTab(BookDetailsFragment.createBookDetailsFragment(libraryEntry))

        // Opens a list built from the podcast's book guids under the given title.
        override fun onPodcastSelected(title: String, books: List<Guid>) {
            BookLibraryController.openFragmentInCurrentTab(
                PodcastListFragment.createBookListFragment(
                    title = title,
                    guids = books
                )
            )
        }

        override fun onBookListSelected(bookListName: String, title: String) =
            BookLibraryController.openFragmentInCurrentTab(
                BookListFragment.createFragment(bookListName, title, BookListFragment.BookListType.BOOK_LIST)
            )
    }
}
