package fi.hs.android.issues

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.database.Database
import fi.hs.android.database.boa.Papers
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

class PapersSegment(
    db: Database,
    segmentProvider: SegmentProvider,
    issueDataFactory: IssueLayoutData.Factory
) : Segment<Papers>() {

    private val papers: Observable<DbResult<Papers>> = db.getPapersPage()
    internal val reloadTrigger = IssuesSegmentAll.ReloadTrigger()

    override val observable: Observable<Papers> = papers.observable()

    override val update = update { data ->
        disableFullRemoval()
        // The single lane is keyed by reloadTrigger, so triggering it re-runs the lane's fetch
        // with the given force flag.
        toMutableList().setIssuesMap(
            mapOf(
                reloadTrigger to paperLane { force ->
                    segmentProvider
                        .paperLane(lane = S_LANE_ALL, tag = null, force = force)
                        .observable()
                        .map<PaperLaneRates, PaperData?> {
                            PaperData(it, issueDataFactory)
                        }.mapLoading { true }
                }
            ), this
        )
    }

    /**
     * Reloads the page data and the lane together, so both use the same force flag.
     */
    internal fun reload(force: Boolean) {
        papers.reload.invoke(force)
        reloadTrigger.trigger(force)
    }
}
