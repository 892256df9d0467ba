/*
 * Turns a news feed into rows for a recycler view. Each time the observed segment data changes,
 * the update lambda walks the feed's lane items in order. Lists, tags, tickers, local news, stock
 * tickers and ads become child segments built by the segment provider. Teasers become a head row,
 * a main row, optional linked rows with dividers, and a tail row. A single ad provider is shared
 * by the ad rows of one update: update replaces it, attach loads it, and detach destroys it.
 */
package fi.hs.android.news

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import fi.hs.android.common.assertExhaustive
import fi.hs.android.common.getThemeRes
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.BoaPicture
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.ArticleBase
import fi.hs.android.common.api.model.EditionCover
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.FollowedTags
import fi.hs.android.common.api.model.LaneItem
import fi.hs.android.common.api.model.LocalNewsBox
import fi.hs.android.common.api.model.StockTicker
import fi.hs.android.common.api.model.SuggestedTags
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.model.TeaserList
import fi.hs.android.common.api.model.Tickers
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.loadable
import fi.hs.android.common.newspage.NewsElementData
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import com.fenravo.android.extensions.metrics
import com.fenravo.android.extensions.windowManager
import fi.hs.android.common.getDeviceType

/**
 * A Segment driven by the observed SegmentData. Loading is delegated to loadable(load), so the
 * Loadable calls on this segment go to the load callback passed in. Most constructor services are
 * not stored as fields; the update lambda and each Data row capture them.
 */
class NewsSegment(
    adFactoryProvider: AdFactoryProvider,
    analytics: Analytics,
    componentProvider: ComponentProvider,
    dialogProvider: DialogProvider,
    safeLoginManager: SafeLoginManager,
    issueLayoutDatafactory: IssueLayoutData.Factory,
    private val safe: Safe,
    savedArticlesService: SavedArticlesService,
    segmentProvider: SegmentProvider,
    context: Context,
    override val observable: Observable<SegmentData>,
    page: Observable<out RemoteConfig.Page?>,
    articleSource: ArticleSource.Builder,
    layoutWidth: Int,
    isPhone: Boolean,
    onTeaserClicked: (articleId: String) -> Unit,
    load: (Boolean) -> Unit
) : Segment<NewsSegment.SegmentData>(), Loadable by loadable(load) {

    /**
     * The ad provider for the current update. It is null before the first update and after a
     * detach. Each update destroys the previous provider before creating a new one, so at most one
     * is held at a time.
     */
    private var adProvider: AdProvider? = null

    /**
     * A null feed is allowed and yields an empty segment. It has no lane items, no ad metadata,
     * and nothing is added by update.
     */
    data class SegmentData(
        val feed: Feed?
    ) {
        /**
         * Empty when either the feed or its item list is null, so update never has to check for
         * null.
         */
        val laneItems: List<LaneItem>
            get() = feed?.items.orEmpty()
        val adMetadata: AdMetadata?
            get() = feed?.adMetadata

    }

    /**
     * The article ids come only from top-level teasers, not from their links. The same list is
     * handed to every Data row built in this pass. The provider is recreated with the current
     * margin and width on every update, so ad sizing follows the context at update time.
     */
    override val update = { transaction: SegmentTransaction, segmentData: SegmentData ->
        val articleIds = segmentData.laneItems.filterIsInstance<Teaser>().map { ArticleId(it.id) }

        adProvider?.destroy()
        adProvider = adFactoryProvider.createAdProvider(
            context.getNewsAdMargin(),
            context.getNewsAdWidth()
        )

        segmentData.laneItems.forEach { laneItem ->
            when (laneItem) {
                is TeaserList -> when (laneItem.listTemplate) {
                    // Each known list template calls its own segment provider method with
                    // identical arguments. Each call gets a fresh single-article playlist built
                    // from the article source.
                    TeaserList.ListTemplate.NUMBERED -> segmentProvider.createNumberedListNewsSegment(
                        laneItem,
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        onTeaserClicked
                    )
                    TeaserList.ListTemplate.TIMESTAMP -> segmentProvider.createTimestampListNewsSegment(
                        laneItem,
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        onTeaserClicked
                    )
                    TeaserList.ListTemplate.GENERIC -> segmentProvider.createGenericListNewsSegment(
                        laneItem,
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        onTeaserClicked
                    )
                    TeaserList.ListTemplate.GENERIC_PICTURES -> segmentProvider.createGenericPictuesListNewsSegment(
                        laneItem,
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        onTeaserClicked
                    )
                    TeaserList.ListTemplate.TEASER -> segmentProvider.createTeaserListSegment(
                        laneItem,
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        onTeaserClicked
                    )
                    else -> null
                }?.also {
                    // Reached only for the templates above. For any other template the when yields
                    // null, so nothing is added and the lane item is silently dropped.
                    transaction.addSegment(it)
                }
                is SuggestedTags -> transaction
                    .addSegment(segmentProvider.createSuggestedThemesSegment(laneItem.title, laneItem.url))
                is FollowedTags -> transaction
                    .addSegment(segmentProvider.createPersonalThemesSegment(laneItem.title, laneItem.url))
                is Tickers -> transaction.addSegment(
                    segmentProvider.createTickersSegment(
                        segmentData.feed,
                        laneItem,
                        articleSource.toSingleArticlePlaylist(),
                        onTeaserClicked
                    )
                )

                is LocalNewsBox -> transaction.addSegment(
                    segmentProvider.createLocalNewsSegment(
                        page.value,
                        articleSource.toSingleArticlePlaylist(),
                        layoutWidth,
                        laneItem,
                        onTeaserClicked
                    )
                )

                // Only ads targeted at the current device type are shown
                is Ad -> laneItem.takeIf { it.target == if (isPhone) "mobile" else "tablet" }?.let { ad ->
                    adProvider?.let {
                        // The provider is handed in so that all ad rows of this update share it.
                        // If the provider is null, no segment is created and the ad is skipped.
                        segmentProvider.createNewsFeedAdSegment(ad, segmentData.adMetadata, it, null)
                    }?.let {
                        // Example: with isPhone true, an ad whose target is "tablet" fails the
                        // takeIf check above, so nothing is added here.
                        transaction.addSegment(it)
                    }
                }
                is Teaser -> {
                    // The head row's data is the teaser's hash code. The tail row below receives
                    // the same hash code, which ties the head and tail of one teaser group
                    // together.
                    transaction.add(teaserGroupHeadDelegate(null), laneItem.hashCode())
                    // The main row's delegate is chosen by the teaser itself for the given layout
                    // width. Its data carries the parent's highlight flag.
                    transaction.add(
                        laneItem.delegate(layoutWidth),
                        Data(
                            analytics,
                            componentProvider,
                            dialogProvider,
                            safeLoginManager,
                            safe,
                            savedArticlesService,
                            page.value,
                            laneItem,
                            articleIds,
                            articleSource,
                            laneItem.highlight,
                            onTeaserClicked = onTeaserClicked
                        )
                    )
                    // A linked teaser whose linkDelegate returns null is skipped entirely, divider
                    // included. Example: with three links where only the second has a delegate,
                    // the group gets exactly one divider and one linked row.
                    laneItem.links.forEach { linkedTeaser ->
                        linkedTeaser.linkDelegate(layoutWidth)?.let {
                            // The divider is themed from the parent teaser, and the parent's
                            // negative and highlight flags are used, not the linked teaser's.
                            transaction.add(
                                teaserGroupDividerDelegate(laneItem.getThemeRes()),
                                TeaserGroupDividerDelegateData(laneItem.negative, laneItem.highlight)
                            )
                            // Linked rows share the parent's highlight flag and the same top-level
                            // article id list as the main row.
                            transaction.add(
                                it,
                                Data(
                                    analytics,
                                    componentProvider,
                                    dialogProvider,
                                    safeLoginManager,
                                    safe,
                                    savedArticlesService,
                                    page.value,
                                    linkedTeaser,
                                    articleIds,
                                    articleSource,
                                    laneItem.highlight,
                                    onTeaserClicked = onTeaserClicked
                                )
                            )
                        }
                    }
                    // The tail is added however many links were rendered, including none. Every
                    // teaser group therefore always closes with the layout width and the same hash
                    // code used by its head.
                    transaction.add(
                        teaserGroupTailDelegate(Pair(null, layoutWidth)),
                        TeaserGroupTailDelegateData(laneItem.negative, laneItem.hashCode())
                    )
                }

                is EditionCover -> transaction.add(EditionCoverDelegate, EditionCoverDelegate.Data(laneItem, issueLayoutDatafactory.create(laneItem.toEditionData(), false)))
                is StockTicker -> transaction.addSegment(
                    segmentProvider.createStockTickerSegment(
                        laneItem.stockDataUrl,
                        immutableObservable(laneItem.stockInstruments)
                    )
                )
            }.assertExhaustive()
        }
    }

    /**
     * Loading happens only here. If no update has run yet, the provider is null and nothing is
     * loaded.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        adProvider?.load()
    }

    /**
     * The provider is nulled after being destroyed, so a later attach does nothing until the next
     * update creates a fresh provider.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        adProvider?.destroy()
        adProvider = null
    }

    /**
     * Per-row data for a teaser or linked teaser. Analytics is not kept as a field; it is only
     * captured by the default sendAnalyticsEvent lambda. Passing a different lambda replaces that
     * forwarding entirely.
     */
    class Data(
        analytics: Analytics,
        val componentProvider: ComponentProvider,
        private val dialogProvider: DialogProvider,
        private val safeLoginManager: SafeLoginManager,
        private val safe: Safe,
        private val savedArticlesService: SavedArticlesService,
        val page: RemoteConfig.Page?,
        override val laneItem: Teaser,
        val articleIds: List<ArticleId>?,
        override val articleSource: ArticleSource.Builder,
        override val highlight: Boolean,
        val onTeaserClicked: (articleId: String) -> Unit,
        val sendAnalyticsEvent: (String, String, String) -> Unit = { category, action, label ->
            analytics.sendEvent(category, action, label)
        }
    ) : NewsElementData() {

        // Starts as null and is the only mutable state in Data.
        var ingressWebView: IFrameWebView? = null

        // Taken from the teaser on each read. Because it is nullable, "not set" stays distinct
        // from false.
        override val negative: Boolean?
            get() = laneItem.negative

        val picture: BoaPicture?
            get() = laneItem.picture

        // Combines the stored dialog, login, safe and saved-article services with any article
        // base. The same row can therefore build info data for an article other than its own
        // teaser.
        fun articleInfoData(base: ArticleBase) = ArticleInfoData(
            dialogProvider,
            safeLoginManager,
            safe,
            savedArticlesService,
            base
        )

        // Uses this row's own teaser as the article base.
        fun articleInfoData() = articleInfoData(laneItem)
    }
}

/**
 * The dimension is converted with toInt, which truncates. For example, 12.7 px becomes 12.
 */
internal fun Context.getNewsAdMargin() = resources.getDimension(R.dimen.news_ad_margin).toInt()

/**
 * The device type chooses one of two widths. The first is the screen width minus the ad margin on
 * both sides: for example, 1080 px minus 2 × 16 px gives 1048. The second is a fixed width
 * dimension, truncated to Int.
 */
internal fun Context.getNewsAdWidth() = getDeviceType().let(
    { windowManager.defaultDisplay.metrics.widthPixels - getNewsAdMargin() * 2 },
    { resources.getDimension(R.dimen.news_ad_width).toInt() }
)
