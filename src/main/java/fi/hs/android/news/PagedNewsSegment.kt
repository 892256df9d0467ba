/*
 * Turns paged feed results into news segments and forwards load requests to a callback. Each Feed
 * is wrapped in a fixed observable and passed, with the shared page, article source, width and
 * click handler, to the segment provider. Load runs the base paging logic before the callback.
 */
package fi.hs.android.news

import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

abstract class PagedNewsSegment(
    private val segmentProvider: SegmentProvider,
    private val page: Observable<out RemoteConfig.Page?>,
    private val articleSource: ArticleSource.Builder,
    private val layoutWidth: Int,
    private val onTeaserClicked: (teaserId: String) -> Unit,
    private val load: (isPullToRefreshing: Boolean) -> Unit
) : PagedSegment<Feed>() {


    override val loadMoreDelegate: BindingDelegate<PagedSegment.LoadMoreDelegateData, *> = LoadMoreDelegate

    override val loadingDelegate: BindingDelegate<Any, *> = LoadingDelegate

    /**
     * Adds one segment per Feed, in result order, so an empty list adds nothing.
     */
    override fun Segment.SegmentTransaction.addResults(results: List<Feed>) {
        results
            .map {
                segmentProvider.createNewsSegment(
                    immutableObservable(it), page, articleSource, layoutWidth, onTeaserClicked
                )
            }
            .forEach { addSegment(it) }
    }

    /**
     * The base class handles the request first, then the constructor callback gets the same
     * pull-to-refresh flag.
     */
    override fun load(isPullToRefreshing: Boolean) {
        super.load(isPullToRefreshing)
        load.invoke(isPullToRefreshing)
    }
}
