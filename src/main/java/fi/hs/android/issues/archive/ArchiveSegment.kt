/*
 * Builds recycler segments for the issues archive. Each segment pairs a source observable with a
 * reload hook, a loading flag, an analytics metadata stream and an update function that writes
 * each observed value into a segment transaction. The loaded and filtered variants go through
 * create with no reload hook and a loading flag fixed at false. The all variant is assembled by
 * AllArchiveSegmentFactory through selfReference instead.
 */
package fi.hs.android.issues.archive

import com.fenravo.android.Reference

import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Issue
import fi.hs.android.database.Database
import fi.hs.android.database.boa.PagedLaneContent
import fi.hs.android.database.boa.PapersArchive
import fi.hs.android.issues.IssuesSegmentAll
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.selfReference

class ArchiveSegment<T>(
    observable: Observable<T>,
    val reload: Observable<((Boolean) -> Unit)?>,
    val loading: Observable<Boolean>,
    val analyticsMetadataObservable: Observable<AnalyticsMetadata?>,
    override val update: (Segment.SegmentTransaction, T) -> Unit
) : Segment<T>() {

    override val observable = observable
    companion object {
        /**
         * The shared construction path for the loaded and filtered variants, which differ only in
         * the arguments they pass here.
         */
        fun <T> create(
            observable: Observable<T>,
            reload: Observable<((Boolean) -> Unit)?>,
            loading: Observable<Boolean>,
            analyticsMetadataObservable: Observable<AnalyticsMetadata?>,
            update: (Segment.SegmentTransaction, T) -> Unit
        ) : ArchiveSegment<T> {
            return ArchiveSegment(observable, reload, loading, analyticsMetadataObservable, update)
        }

        /**
         * Unlike the other variants, this one does not call create directly. selfReference and
         * AllArchiveSegmentFactory produce the segment, and that factory also receives the name,
         * the scroll listener reference and the reload trigger.
         */
        fun all(
            db: Database,
            issueDataFactory: IssueLayoutData.Factory,
            name: String?,
            setOnScrollToListener: Reference<((Int) -> Unit)?>,
            reloadTrigger: IssuesSegmentAll.ReloadTrigger
        ) : ArchiveSegment<PapersArchive?> = selfReference(
            AllArchiveSegmentFactory(
                name,
                db,
                issueDataFactory,
                reloadTrigger,
                setOnScrollToListener
            )
        )

        /**
         * Watches issues already loaded, keyed by lane. Because the reload hook is null and
         * loading is always false, this segment offers no reload and never reports loading.
         */
        fun loaded(
            issueDataFactory: IssueLayoutData.Factory,
            stateService: IssueStatusService
        ) : ArchiveSegment<Map<String, List<Issue>>> {
            return create(
                stateService.loadedByLaneObservable(),
                immutableObservable(null),
                immutableObservable(false),
                LOADED_ANALYTICS_METADATA_OBSERVABLE,
                LoadedArchiveUpdate(issueDataFactory)
            )
        }

        fun filtered(
            db: Database,
            issueDataFactory: IssueLayoutData.Factory,
            filterDataObservable: MutableObservable<PagedLaneContent.Filter?>,
            reloadTrigger: IssuesSegmentAll.ReloadTrigger
        ) : ArchiveSegment<PagedLaneContent.Filter?> {
            // One FilterSegment is made here and handed to the update function, so every filter
            // change is written through that same instance.
            val segment = FilterSegment(db, filterDataObservable)
            // The filter observable serves as both the data source and the analytics source. Each
            // new filter is flat-mapped to that filter's own metadata stream.
            return create(
                filterDataObservable,
                immutableObservable(null),
                immutableObservable(false),
                filterDataObservable.flatMap(FilterAnalyticsObservableFactory(db)),
                FilteredArchiveUpdate(
                    segment,
                    db,
                    issueDataFactory,
                    reloadTrigger
                )
            )
        }
    }

}
