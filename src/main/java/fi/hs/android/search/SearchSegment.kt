/*
 * Pages database search results for a changing query string. Each new query is cached in query and
 * then triggers load(true). The first page of 50 comes from firstPage, and later pages come from
 * nextPage using the cached query. A section-view event is sent from firstPage's analytics
 * metadata.
 */
package fi.hs.android.search

import com.fenravo.android.extensions.noOp1
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.database.Database
import fi.hs.android.database.SearchParams
import fi.hs.android.news.PagedNewsSegment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.immutableObservable

internal class SearchSegment(
    analytics: Analytics,
    private val db: Database,
    segmentProvider: SegmentProvider,
    page: Observable<out RemoteConfig.Page?>,
    articleSource: ArticleSource.Builder,
    offset: Int,
    searchQueryObservable: Observable<String>,
    onTeaserClicked: (String) -> Unit
) : PagedNewsSegment(segmentProvider, page, articleSource, offset, onTeaserClicked, noOp1) {

    /**
     * A null mapped value means there is nothing to search, which empties both paging paths below.
     */
    private val queryObservable: Observable<String?> = searchQueryObservable.map(::queryObservableMapper)

    /**
     * Seeded from the current value so nextPage has a query before any change fires.
     */
    private var query = queryObservable.value

    /**
     * Kept as a field so the subscription stays referenced; query is assigned before load(true) so
     * nextPage reads the new value.
     */
    private val querySubscription = queryObservable.onChange {
        query = it
        load(true)
    }

    /**
     * A null query gives a null page; otherwise it loads offset 0 with size 50.
     */
    private val firstPage: Observable<DbResult<Feed>?> = queryObservable.flatMapNullable {
        it?.let {
            db.getSearchPage(SearchParams(it, 0, 50))
        }
    }

    val pageEntry = firstPage.map(::pageEntryMapper)

    /**
     * Sends an Appear event only when an activity exists and the metadata is non-null; a null page
     * sends nothing.
     */
    private val analyticsSubscription: Subscription = firstPage.map {
        it?.toOption()?.analyticsMetadata
    }.runAndOnChange {
        activity?.let { activity ->
            if (it != null) {
                analytics.sendSectionView(activity, it, EventType.Appear)
            }
        }
    }

    /**
     * Page size is fixed at 50 whatever pageSize says; with no query it returns a constant
     * Failure.NoUrl.
     */
    override fun nextPage(offset: Int, pageSize: Int?): Observable<DbResult<Feed>> {
        return query?.let {
            db.getSearchPage(SearchParams(it, offset, 50))
        } ?: immutableObservable(DbResult.Failure.NoUrl)
    }

    /**
     * Only NotReady carries the database failure; the other states are singletons.
     */
    sealed class SearchResults {
        data class NotReady(val failure: DbResult.Failure): SearchResults()
        object Empty: SearchResults()
        object Results: SearchResults()
        object NoResults: SearchResults()
    }
}
