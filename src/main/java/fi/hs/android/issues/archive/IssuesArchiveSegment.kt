/*
 * Picks one of three child segments (all, loaded, filtered) from the tab observable, and the
 * update always places the tab bar before it. Each child is built lazily on first access. The all
 * and filtered children share one reload trigger, and only the all child gets the anchor and the
 * scroll listener reference. Reload, reload availability and the loading flag are taken from
 * whichever child is current through flatMap, so they follow tab changes.
 */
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
     * A mutable reference lets the fragment set or clear the listener after allSegment has already
     * been built with it.
     */
    private val listenerRef = mutableReference<((Int) -> Unit)?>(null)
    /**
     * Starts as null and is handed only to the filtered segment.
     */
    private val filterDataObservable = mutableObservable<PagedLaneContent.Filter?>(null)
    private val reloadTrigger = IssuesSegmentAll.ReloadTrigger()

    /* Segments */

    val allSegment: ArchiveSegment<PapersArchive?> by lazy {
        ArchiveSegment.all(db, issueDataFactory, anchor, listenerRef, reloadTrigger)
    }

    val loadedSegment: ArchiveSegment<Map<String, List<Issue>>> by lazy {
        ArchiveSegment.loaded(issueDataFactory, stateService)
    }

    val filteredSegment: ArchiveSegment<PagedLaneContent.Filter?> by lazy {
        ArchiveSegment.filtered(db, issueDataFactory, filterDataObservable, reloadTrigger)
    }

    /* Scroll listener and reload */

    fun setOnScrollToListener(listener: (Int) -> Unit) {
        listenerRef.value = listener
    }

    fun clearOnScrollToListener() {
        listenerRef.value = null
    }

    internal fun reload(force: Boolean) {
        // The current child's own reload runs first, if it has one, and then the shared trigger
        // fires; both receive the same force flag.
        reloadObservable.value?.invoke(force)
        reloadTrigger.trigger(force)
    }

    /* Externals */

    override val observable: Observable<ArchiveSegment<*>> = tabObservable.map { tab ->
        when (tab) {
            IssuesArchiveTab.ALL -> allSegment
            IssuesArchiveTab.LOADED -> loadedSegment
            IssuesArchiveTab.FILTERED -> filteredSegment
        }
    }
    /**
     * The tab bar is added first so it stays above the child's items; a null child leaves only the
     * tab bar.
     */
    override val update: SegmentTransaction.(Segment<*>?) -> Unit = {
        add(tabBarDelegate, tabBarData)
        if (it != null) {
            addSegment(it)
        }
    }

    /**
     * Declared after observable because Kotlin runs property initializers in order, so placing it
     * earlier would read observable before it is set.
     */
    private val reloadObservable: Observable<((force: Boolean) -> Unit)?> = observable.flatMap { it.reload }
    /**
     * False whenever the current child exposes no reload function.
     */
    val reloadEnabled: Observable<Boolean> = reloadObservable.map { it != null }
    val loadingObservable: Observable<Boolean> = observable.flatMap { it.loading }

}
