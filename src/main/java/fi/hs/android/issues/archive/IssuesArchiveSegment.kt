package fi.hs.android.issues.archive

import com.fenravo.android.mutableReference
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.issues.IssuesSegmentAll
import fi.hs.android.issues.R
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

/**
 * Segment for issues archive, loaded and filtered issues
 */
class IssuesArchiveSegment(
        db: Database,
        issueDataFactory: IssueLayoutData.Factory,
        stateService: IssueStatusService,
        tabObservable: MutableObservable<IssuesArchiveTab>,
        private val anchor: String?)
    : Segment<ArchiveSegment<*>>() {

    /* Misc */

    private val tabBarData = TabBarData.create(tabObservable)
    /**
     * Mutable so the fragment can set and clear it across view recreations. List segments take
     * their scrollOffset from it.
     */
    private val listenerRef = mutableReference<((Int) -> Unit)?>(null)
    private val filterDataObservable = mutableObservable<PagedLaneContent.Filter?>(null)
    /**
     * Shared by the All and Filtered tabs, so one trigger reloads both.
     */
    private val reloadTrigger = IssuesSegmentAll.ReloadTrigger()

    /* Segments */

    val allSegment: ArchiveSegment<PapersArchive> by lazy {

        val reloadAction: (Boolean) -> Unit = { force -> reloadTrigger.trigger(force) }
        // Each call creates a fresh loader.
        val loaderFactory = { PapersArchiveLoader(db.boaDao(), anchor) as Loader<PapersArchive> }

        //
        // Header segments
        //

        val headerSegment = mutableSegment {
            it.add(allTabDelegate)
        }

        //
        // List segment
        //

        val archiveIssueDataFactory = issueDataFactory.withOverrides(layoutSize = LayoutSize.BOA_ALL)
        val listSegment = IssuesSegmentAll(
                data = db.boaDao().getArchive(),
                reloadAction = reloadAction,
                drawableId = R.drawable.issues_loading_placeholder_boa,
                loaderFactory = loaderFactory,
                issueDataFactory = archiveIssueDataFactory,
                scrollOffset = listenerRef.scrollOffset,
                reloadTrigger = reloadTrigger).hide()

        //
        // Load-more segment
        //

        val loadMoreSegment = IssuesSegmentLoadMore(
                data = LoadMoreLaneContentDataCache(
                        loaderFactory = loaderFactory,
                        trigger = reloadTrigger,
                        observable = listSegment.data,
                        laneContentFlatMapper = { obs ->
                            obs.mapOpt { data -> LoadMoreLaneContentData(
                                    reload = reloadAction,
                                    data = listOf(data),
                                    shouldLoadMore = data.shouldLoadMore,
                                    placeholderRes = 0,
                                    loadFinished = data.loadFinished) }
                        }))

        //
        // Result

        mutableSegment {
            it.add(headerSegment)
                    .addSegment(listSegment)
                    .addSegment(loadMoreSegment)
        }
    }

    val loadedSegment: ArchiveSegment<Map<String, List<Issue>>> by lazy {
        mutableSegment {
            it.add(loadedTabDelegate)
            it.add(IssuesSegmentLoaded(stateService,
                    issueDataFactory.withOverrides(layoutSize = LayoutSize.BOA_LOADED, layoutContext = LayoutContext.LOADED)))
        }
    }

    val filteredSegment: ArchiveSegment<PagedLaneContent.Filter> by lazy {

        val reloadAction: (Boolean) -> Unit = { force -> reloadTrigger.trigger(force) }
        fun loaderFactory(filter: PagedLaneContent.Filter) = PapersFilteredLoader(
                filter = filter,
                boaDao = db.boaDao(),
                anchor = anchor) as Loader<PagedLoadMoreLaneContentData>

        //
        // Header segments
        //

        val headerSegment = mutableSegment {
            it.add(filteredTabDelegate)
            it.add(PapersFilterButtonDelegate,
                    PapersFilterButtonData.create(filterDataObservable, reloadAction))
            // On every filter change, a non-null filter adds its active-filter section below the
            // button.
            filterDataObservable.onNext { filter -> if (filter != null) it.addSegment(PapersActiveFilterSegment.create(filter)) }
        }

        //
        // Preview segment
        //

        // Preview total hits and latest preview data
        data class LoadedData(val id: String, val hits: Int)
        // For a filter, emits the first preview id and the number of archive items whose conceptId
        // is among the preview ids. Emits null without a filter, without loaded archive data, or
        // without previews. For example, previews {a, b, c} and an archive holding a and c give
        // hits = 2.
        val loadedTotalAndPreviewData = filterDataObservable.flatMap { filter ->
            if (filter != null) {
                db.boaDao().getLatestIssuePreviewData(filter)
                        .map { ids -> ids.toSet() }
                        .flatMap { previewIds ->
                            db.boaDao().getArchive()
                                    .map { laneData ->
                                        if (laneData is LaneContent.Data && previewIds.isNotEmpty()) {
                                            val hits = laneData.items.filter { previewIds.contains(it.doc.conceptId) }
                                            // toSet keeps insertion order, so this is the first id
                                            // in the emitted list.
                                            LoadedData(previewIds.first(), hits.size)
                                        } else {
                                            null
                                        }
                                    }
                        }
            } else {
                Observable.of(null)
            }
        }
        // Once the preview section detaches, later emissions no longer add it.
        var shouldUpdatePreviewHits = true
        val previewSegment = mutableSegment<Unit> {
            loadedTotalAndPreviewData.onNext { data ->
                if (data != null && data.hits > 0 && shouldUpdatePreviewHits) {
                    it.add(FilterPreviewDelegate,
                            FilterPreviewData(data.hits) {
                                // Tapping replaces the current filter, which rebuilds the list and
                                // load-more segments for it.
                                filterDataObservable.value = db.boaDao().getFilter(data.id)
                            })
                }
            }
        }
        previewSegment.onSectionDetached = { shouldUpdatePreviewHits = false }

        //
        // List segments
        //

        val listSegment = filterDataObservable.flatMap { filter ->
            if (filter != null) {
                // A new segment is created per filter. ReloadTriggerFilterable scopes the shared
                // trigger to this filter.
                IssuesSegmentFiltered(
                        data = db.boaDao().getFilterData(filter),
                        reloadTrigger = ReloadTriggerFilterable(filter, reloadTrigger),
                        reloadAction = reloadAction,
                        drawableId = R.drawable.issues_loading_placeholder_boa,
                        loaderFactory = { loaderFactory(filter) },
                        issueDataFactory = issueDataFactory.withOverrides(layoutSize = LayoutSize.BOA_ALL),
                        scrollOffset = listenerRef.scrollOffset).hide()
            } else {
                Observable.of(null)
            }
        }

        // The load-more segment is rebuilt per filter and passes lane content through unmapped.
        val loadMoreSegment = filterDataObservable.flatMap { filter ->
            if (filter != null) {
                IssuesSegmentLoadMore(
                        data = LoadMoreLaneContentDataCache(
                                loaderFactory = { loaderFactory(filter) },
                                trigger = reloadTrigger,
                                observable = listSegment.data,
                                laneContentFlatMapper = { obs -> obs }))
            } else {
                Observable.of(null)
            }
        }

        //
        // Result segment
        //

        mutableSegment {
            it.add(headerSegment)
                    .addSegment(previewSegment)
                    .addSegment(listSegment)
                    .addSegment(loadMoreSegment)
        }

    }

    /* Scroll listener and reload */

    fun setOnScrollToListener(listener: (Int) -> Unit) {
        listenerRef.value = listener
    }

    fun clearOnScrollToListener() {
        listenerRef.value = null
    }

    /**
     * Runs the current tab's reload action, if any, then fires the shared trigger.
     */
    internal fun reload(force: Boolean) {
        reloadObservable.value?.invoke(force)
        reloadTrigger.trigger(force)
    }

    /* Externals */

    override val observable: Observable<ArchiveSegment<*>> = tabObservable.map { tab ->
        when (tab) {
            // The lazy segments are built on first selection and then reused, so their state
            // survives tab switches.
            IssuesArchiveTab.ALL -> allSegment
            IssuesArchiveTab.LOADED -> loadedSegment
            IssuesArchiveTab.FILTERED -> filteredSegment
        }
    }
    /**
     * The tab bar always comes first. Only the selected tab's segment follows it.
     */
    override val update: SegmentTransaction.(Segment<*>?) -> Unit = {
        add(tabBarDelegate, tabBarData)
        if (it != null) {
            addSegment(it)
        }
    }

    /**
     * This must stay below observable, because properties initialize in declaration order.
     */
    private val reloadObservable: Observable<((force: Boolean) -> Unit)?> = observable.flatMap { it.reloadObservable }
    /**
     * A null reload action means the tab cannot be reloaded.
     */
    val reloadEnabled: Observable<Boolean> = reloadObservable.map { it != null }
    val loadingObservable: Observable<Boolean> = observable.flatMap { it.loadingObservable }

}
