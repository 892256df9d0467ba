/*
 * Feeds the paging base class from the database using the current page's URL. The base class gets
 * a no-op loader because loading goes through nextPage.
 */
package fi.hs.android.news

import com.fenravo.android.extensions.noOp1
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.database.Database
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/** Default feed, loaded with Database.getFeed() */
class DefaultNewsSegment(
    val db: Database,
    segmentProvider: SegmentProvider,
    page: Observable<out RemoteConfig.Page.FeedPage?>,
    articleSource: ArticleSource.Builder,
    pageSize: Int,
    onTeaserClicked: (String) -> Unit
) : PagedNewsSegment(
    segmentProvider = segmentProvider,
    page = page,
    articleSource = articleSource,
    layoutWidth = pageSize,
    onTeaserClicked = onTeaserClicked,
    load = noOp1) {

    private var pageUrl: String? = page.value?.url

    /**
     * Each URL change updates the stored URL first, so the reload that follows reads the new one,
     * treating it as a pull-to-refresh.
     */
    private val pageSubscription = page.map { it?.url }.onChange {
        pageUrl = it
        load(isPullToRefreshing = true)
    }

    /**
     * From is the start offset; a missing URL yields a NoUrl failure rather than a query.
     */
    override fun nextPage(from: Int, count: Int?): Observable<DbResult<Feed>> {
        return pageUrl?.let { db.getFeed(it, from, count) }
                ?: immutableObservable(DbResult.Failure.NoUrl)
    }
}
