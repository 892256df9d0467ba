/*
 * Runs a search screen on top of the news fragment: the edit text drives a SearchMode state, which
 * picks what the history and tags panel shows, while a committed query feeds the search results
 * segment. Each keystroke goes through onSearchQueryChanged, which stores the raw text and
 * switches between default, history and autocomplete modes. runSearch commits the text to
 * searchQueryObservable, records it in history and sets RESULTS, after which the search segment's
 * page entry keeps updating the state. searchViewBinding is only set in onViewCreated, so every
 * method that touches the edit text must run after it.
 */
package fi.hs.android.search

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenravo.android.FenravoUtils
import com.fenravo.android.colorFromAttr
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.activity
import com.fenravo.android.extensions.argumentStringOpt
import com.fenravo.android.extensions.inputMethodManager
import com.fenravo.android.extensions.isAttachedToActivityAndViewIsCreated
import com.fenravo.android.extensions.isTrue
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.news.NewsFragment
import fi.hs.android.news.NewsPageSegment
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.search.databinding.SearchEdittextLayoutBinding
import fi.hs.android.search.databinding.SearchLayoutBinding
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

class SearchFragment : NewsFragment() {

    override var scrollToTop: Boolean = false

    /**
     * Created in onAttach before super.onAttach, so it exists before any view callback or mode
     * lookup reads it.
     */
    lateinit var searchHistory: SearchHistory

    lateinit var searchViewBinding: SearchEdittextLayoutBinding

    /**
     * Follows the search segment's page entry; closed in onDestroyView.
     */
    private var stateUpdateSubscription: Subscription? = null

    /**
     * Kept in the fragment arguments by createFragment; when it is non-empty, onViewCreated fills
     * in the text and runs the search at once.
     */
    var intentQuery: String? by argumentStringOpt()
    /**
     * Lazy because it needs an attached context; setSearchQuery cuts queries to this length.
     */
    val searchEditTextMaxLength by lazy {
        requireContext().resources.getInteger(R.integer.search_edit_text_max_length)
    }

    /**
     * The committed query: only runSearch changes it, and the search segment and ViewModel read
     * it, unlike queryObservable, which follows every keystroke.
     */
    private val searchQueryObservable = mutableObservable("")

    enum class SearchMode {
        DEFAULT, HISTORY, TAGS, IN_PROGRESS, RESULTS, NO_RESULTS
    }

    /**
     * Both the ViewModel and searchDataSegment read this, so assigning state switches the panel
     * and its contents together.
     */
    private val stateObservable: MutableObservable<SearchMode> = mutableObservable(SearchMode.DEFAULT)
    var state by stateObservable

    /**
     * A missing suggestion result becomes an empty list, so the TAGS mode always gets a list.
     */
    val searchAutocompleteSuggestions: Observable<List<String>> by lazy {
        db.searchAutocompleteSuggestions.observable { null }.map {
            it?.tags ?: emptyList()
        }
    }
    /**
     * Raw edit text, set on every change; the RESULTS branch reads its value once rather than
     * observing it.
     */
    private val queryObservable: MutableObservable<String> = mutableObservable("")

    class ViewModel(val stateObservable: Observable<SearchMode>, searchQueryObservable: Observable<String>) {
        val state = stateObservable.observableField()
        val searchQuery = searchQueryObservable.observableField()
    }

    private var viewModel = ViewModel(stateObservable, searchQueryObservable)

    /**
     * flatMap swaps the data source whenever the mode changes. RESULTS takes queryObservable's
     * value only at that moment, so if "sport" is in the box the panel gets Tag("sport"), and an
     * empty box gives None. Picking an item sets its text, cut to the maximum length, and then
     * searches.
     */
    val searchDataSegment by lazy {
        searchDataSegment(
            viewModel,
            stateObservable.flatMap { searchMode: SearchMode ->
                when (searchMode) {
                    SearchMode.DEFAULT ->
                        db.todayTopicTags.observable { null }.map {
                            SearchData.DefaultSearch(it?.tags ?: emptyList())
                        }
                    SearchMode.HISTORY ->
                        searchHistory.observable.map {
                            SearchData.History(it)
                        }
                    SearchMode.IN_PROGRESS -> immutableObservable(SearchData.InProgress)
                    SearchMode.RESULTS -> immutableObservable(
                        queryObservable.value.let { tag ->
                            if (tag.isEmpty()) SearchData.None
                            else SearchData.Tag(tag)
                        }
                    )
                    SearchMode.NO_RESULTS -> immutableObservable(SearchData.NoResults)
                    SearchMode.TAGS -> searchAutocompleteSuggestions.map {
                        SearchData.Autocomplete(it)
                    }
                }
            },
            { query: String ->
                setSearchQuery(query, searchEditTextMaxLength)
                runSearch()
            }
        )
    }

    /**
     * Only afterTextChanged is used; it hands the full text to onSearchQueryChanged.
     */
    private val searchViewTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            onSearchQueryChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Inflates the history and tags panel, lists searchDataSegment's items with vertical dividers,
     * and inserts the panel as the first child of root.
     */
    fun addSearchHistoryTagsLayout(root: ViewGroup) {
        SearchLayoutBinding.inflate(layoutInflater, root, false).also {
            it.viewModel = viewModel

            it.searchModeHistoryTagsLayout.historyTagsRecyclerView.apply {
                addItemDecoration(DividerItemDecoration(activity, LinearLayout.VERTICAL).apply {
                    setDrawable(ColorDrawable(context.colorFromAttr(R.attr.snap_color_divider_1)))
                })
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = searchDataSegment.adapter()
            }

            // After clearing, the history is empty, so DEFAULT is the mode getDefaultSearchMode
            // would also give.
            it.searchModeHistoryTagsLayout.searchClearHistoryButton.setOnClickListener {
                searchHistory.clear()
                state = SearchMode.DEFAULT
            }
            root.addView(it.root, 0)
        }
    }

    /**
     * The fragment never reports page loading through this observable; the refresh spinner is
     * driven from onSegmentCreated.
     */
    override val isPageLoadingObservable: Observable<Boolean> =
        immutableObservable(false)

    /**
     * The first segment is the search segment, bound to the committed query, and
     * ::onSegmentCreated receives it so its results can drive the state.
     */
    override fun createNewsSegment(context: Context): Segment<*> {
        return NewsPageSegment(
            componentProvider = componentProvider,
            onboardingCardUtils = onboardingCardUtils,
            remoteConfigComponent = remoteConfigComponent,
            snapActivity = context.activity as SnapActivity,
            page = pageObservable,
            observable = refreshObservableForSegments,
            initialSegment = { _, articleSourceObservable ->
                segmentProvider.createSearchSegment(
                    pageObservable,
                    articleSourceObservable,
                    R.dimen.match_parent,
                    searchQueryObservable,
                    onTeaserClicked as (String) -> Unit
                )
            },
            segmentListener = ::onSegmentCreated
        )
    }

    override fun onAttach(context: Context) {
        searchHistory = SearchHistory(context)
        super.onAttach(context)
    }

    /**
     * Both layouts must be added before setSearchQuery, which needs searchViewBinding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.frameInternalLayout?.apply {
                addSearchHistoryTagsLayout(this)
                addSearchEditTextLayout(this)
                requestLayout()
            }
        }

        // Listeners are not yet attached, so this setText does not fire the watcher; the explicit
        // onSearchQueryChanged call below syncs the state instead.
        setSearchQuery(intentQuery ?: "", searchEditTextMaxLength)

        if (intentQuery.isNullOrEmpty()) {
            showKeyboard()
        }
        addListeners()
        onSearchQueryChanged(getSearchQuery())

        if (!intentQuery.isNullOrEmpty()) {
            runSearch()
        }
    }

    /**
     * The watcher and subscription are released before the view goes, so no callback writes state
     * on a destroyed view.
     */
    override fun onDestroyView() {
        removeListeners()
        FenravoUtils.close(stateUpdateSubscription)
        super.onDestroyView()
    }

    /**
     * Maps each page entry to a mode: results give RESULTS, not-ready gives IN_PROGRESS, a
     * NoDataError failure keeps the current mode, any other failure or Empty gives NO_RESULTS, and
     * NoResults falls back to history or default. The refresh spinner is shown only while
     * IN_PROGRESS.
     */
    override fun onSegmentCreated(segment: Segment<*>) {
        super.onSegmentCreated(segment)
        (segment as? SearchSegment)?.also {
            stateUpdateSubscription = it.pageEntry.runAndOnChangeOnMain { pageEntry ->
                state = when (pageEntry) {
                    is SearchSegment.SearchResults.Results -> SearchMode.RESULTS
                    is SearchSegment.SearchResults.NotReady ->
                        when (pageEntry.failure) {
                            is DbResult.Failure.NotReady -> SearchMode.IN_PROGRESS
                            is DbResult.Failure.NoDataError -> state // no update
                            else -> SearchMode.NO_RESULTS
                        }
                    SearchSegment.SearchResults.Empty -> SearchMode.NO_RESULTS
                    SearchSegment.SearchResults.NoResults -> getDefaultSearchMode()
                }
                binding?.swipeRefresh?.isRefreshing = (state == SearchMode.IN_PROGRESS)
            }
        }
    }

    /**
     * HISTORY only when stored history is non-empty, otherwise DEFAULT.
     */
    fun getDefaultSearchMode(): SearchMode {
        return if (searchHistory.value.isEmpty()) {
            SearchMode.DEFAULT
        } else {
            SearchMode.HISTORY
        }
    }

    /**
     * Inserts the edit text as the first child of root, ahead of the panel added earlier, and
     * wires its drawables and keyboard search action.
     */
    fun addSearchEditTextLayout(root: ViewGroup) {
        SearchEdittextLayoutBinding.inflate(layoutInflater, root, false).also {
            searchViewBinding = it
            root.addView(it.root, 0)

            it.searchView.apply {
                // 0 is the left (search) drawable, 2 the right (clear) drawable
                setDrawableClickListener {
                    when (it) {
                        0 -> runSearch()
                        2 -> setText("")
                    }
                }

                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        runSearch()
                        true
                    } else false
                }
            }
        }
    }

    /**
     * Does nothing unless canSearch passes.
     */
    fun runSearch() {
        if (canSearch()) {
            hideKeyboard()

            // Null when the text equals the committed query, so repeating a search adds no
            // duplicate history entry. For example, with "sää" committed and "sää" typed, only the
            // state is set to RESULTS.
            val newQuery: String? = getSearchQuery().let { if (searchQueryObservable.value != it) it else null }
            newQuery?.let {
                // This setText fires the watcher, which sets TAGS; the RESULTS assignment below
                // overrides it.
                searchViewBinding.searchView.setText(it)
                searchQueryObservable.value = it
                searchHistory.add(it)
            }
            state = SearchMode.RESULTS
        }
    }

    fun showKeyboard() {
        lifecycleActivity?.apply {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    fun hideKeyboard() {
        lifecycleActivity?.apply {
            inputMethodManager?.hideSoftInputFromWindow(searchViewBinding.searchView.windowToken, 0)
        }
    }

    /**
     * Loads only when a search is possible, and always clears the refresh spinner on the UI thread
     * afterwards.
     */
    override fun load(refresh: Boolean) {
        if (canSearch()) {
            super.load(refresh)
        } else pass
        runInUi {
            binding?.swipeRefresh?.isRefreshing = false
        }
    }

    /**
     * Cuts the query to maxLength characters, so with 50 a 60-character query keeps its first 50,
     * and puts the cursor at the end.
     */
    fun setSearchQuery(query: String, maxLength: Int) {
        logger.debug { "setSearchQuery: $query" }
        searchViewBinding.searchView.apply {
            query.take(maxLength).let {
                setText(it)
                setSelection(it.length)
            }
            setSearchQueryDrawables()
        }
    }

    /**
     * An empty box falls back to history or default; any text shows autocomplete tags.
     */
    fun onSearchQueryChanged(query: String) {
        setSearchQueryDrawables()
        queryObservable.value = query
        state = if (query.isEmpty()) {
            getDefaultSearchMode()
        } else {
            SearchMode.TAGS
        }
    }

    /**
     * The clear icon in slot 2 is shown only when there is text, matching the drawable indices
     * handled in addSearchEditTextLayout.
     */
    fun setSearchQueryDrawables() {
        searchViewBinding.searchView.apply {
            if (text?.isNotEmpty().isTrue()) {
                setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.snap_icon_search),
                    null,
                    AppCompatResources.getDrawable(context, R.drawable.snap_icon_cross_circled_filled),
                    null
                )
            } else {
                setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context, R.drawable.snap_icon_search),
                    null,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Needs an attached fragment with a created view and at least one character; null text counts
     * as false.
     */
    fun canSearch(): Boolean {
        return isAttachedToActivityAndViewIsCreated() && searchViewBinding.searchView.text?.let { it.length >= 1 }.isTrue()
    }

    fun addListeners() {
        // Removing first means a repeated call cannot attach the same watcher twice.
        removeListeners()
        searchViewBinding.searchView.addTextChangedListener(searchViewTextWatcher)
    }

    fun removeListeners() {
        searchViewBinding.searchView.removeTextChangedListener(searchViewTextWatcher)
    }

    fun getSearchQuery(): String {
        return searchViewBinding.searchView.text.toString()
    }

    companion object {
        /**
         * Builds the fragment with the page id, then stores query as intentQuery in the same
         * arguments.
         */
        fun createFragment(pageId: String, query: String?): Fragment {
            // intentQuery is stored in the same arguments.
            return SearchFragment().setArguments(pageId, null).apply {
                this.intentQuery = query
            }
        }
    }
}
