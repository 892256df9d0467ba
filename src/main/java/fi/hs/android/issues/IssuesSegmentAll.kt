/*
 * A paged list segment that asks the database for lane content one page at a time, using a fixed
 * filter. Each batch of loaded pages becomes one child IssuesSegment, drawn with the facsimile and
 * edition delegates given at construction. Each instance registers itself with a shared
 * ReloadTrigger when built. The trigger holds it only weakly and can later reload every segment
 * that is still alive. The two companion factories differ only in whether they pick fixed-height
 * or fixed-width delegates.
 */
package fi.hs.android.issues

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.issue.EditionLayoutData
import fi.hs.android.common.api.issue.FacsimileLayoutData
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import java.lang.ref.WeakReference

class IssuesSegmentAll(
    private val db: Database,
    private val issueDataFactory: IssueLayoutData.Factory,
    private val filter: PagedLaneContent.Filter,
    private val multiProductLane: Boolean,
    facsimileDelegate: Delegate<in FacsimileLayoutData, *>,
    editionDelegate: Delegate<in EditionLayoutData, *>,
    reloadTrigger: ReloadTrigger,
) : PagedSegment<PagedLaneContent>() {

    /**
     * Drops the `in` projection so the delegate can be handed to IssuesSegment typed for exactly
     * FacsimileLayoutData; callers may pass a delegate for any supertype.
     */
    @Suppress("UNCHECKED_CAST")
    private val facsimileDelegate = facsimileDelegate as Delegate<FacsimileLayoutData, *>

    @Suppress("UNCHECKED_CAST")
    private val editionDelegate = editionDelegate as Delegate<EditionLayoutData, *>

    /**
     * Registration happens in the constructor, so every instance is reachable from the trigger.
     * The trigger keeps only a weak reference, so this does not keep the segment alive.
     */
    init {
        reloadTrigger.addSegment(this)
    }

    override val loadMoreDelegate: BindingDelegate<PagedSegment.LoadMoreDelegateData, *> = LoadMoreDelegate
    override val loadingDelegate: BindingDelegate<Any, *> = LoadingDelegate

    /**
     * The offset and the optional count go to the database unchanged; this class adds no paging
     * logic of its own.
     */
    override fun nextPage(from: Int, count: Int?): Observable<DbResult<PagedLaneContent>> =
        db.getPagedLaneContent(filter, from, count)

    override fun Segment.SegmentTransaction.addResults(
        results: List<PagedLaneContent>,
    ) {
        // All pages in one call are flattened in order into a single list. For example, pages of 3
        // and 2 issues give one child segment of 5. An empty result still adds a child segment,
        // with no issues.
        val issues = results.flatMap { it.issues }
        val segment = IssuesSegment(
            issueDataFactory = issueDataFactory,
            facsimileDelegate = facsimileDelegate,
            editionDelegate = editionDelegate,
            issues = issues,
            multiProductLane = multiProductLane,
        )
        addSegment(segment)
    }

    companion object {

        fun fixedHeight(
            db: Database,
            issueDataFactory: IssueLayoutData.Factory,
            filter: PagedLaneContent.Filter,
            multiProductLane: Boolean,
            reloadTrigger: ReloadTrigger,
        ) = IssuesSegmentAll(
            db = db,
            issueDataFactory = issueDataFactory,
            filter = filter,
            multiProductLane = multiProductLane,
            facsimileDelegate = FacsimileFixedHeightDelegate,
            editionDelegate = EditionFixedHeightDelegate,
            reloadTrigger = reloadTrigger,
        )

        fun fixedWidth(
            db: Database,
            issueDataFactory: IssueLayoutData.Factory,
            filter: PagedLaneContent.Filter,
            multiProductLane: Boolean,
            reloadTrigger: ReloadTrigger,
        ) = IssuesSegmentAll(
            db = db,
            issueDataFactory = issueDataFactory,
            filter = filter,
            multiProductLane = multiProductLane,
            facsimileDelegate = FacsimileFixedWidthDelegate,
            editionDelegate = EditionFixedWidthDelegate,
            reloadTrigger = reloadTrigger,
        )
    }

    /**
     * Shared by several segments. The list is replaced, never changed in place, and both methods
     * do this under the instance lock.
     */
    class ReloadTrigger {
        private var segments: Collection<WeakReference<Loadable>> = emptyList()

        // Drops references to collected segments and reloads the remaining ones outside the lock.
        fun trigger(force: Boolean) {
            synchronized(this) {
                // Cleared references are dropped. Building a map keyed by the live segment also
                // collapses a segment registered more than once, so it is loaded once and one
                // reference to it is kept.
                segments.mapNotNull { possiblyDeadSegment ->
                    possiblyDeadSegment.get()
                        ?.let { aliveSegment -> aliveSegment to possiblyDeadSegment }
                }
                    .toMap()
                    .also { segments = it.values }
                    .keys
            }
                .forEach { segment -> segment.load(force) }
        }

        /**
         * Prunes cleared references before appending. This does not check for duplicates; trigger
         * merges them later.
         */
        fun addSegment(segment: Loadable) {
            synchronized(this) {
                segments = (segments.filter { it.get() != null }) +
                    WeakReference<Loadable>(segment)
            }
        }
    }
}
