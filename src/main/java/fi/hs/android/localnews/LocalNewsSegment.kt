/*
 * Builds the local news box of a news list: a database query, fed by the chosen local area and by
 * the Krux segments this box targets, yields at most 20 articles. The articles are combined with a
 * growable display limit into a wrapper, and the update lambda turns that wrapper into a header,
 * divider and article rows, an optional show-more footer and a tail row. While attached to an
 * adapter, the segment watches which rows are visible and sends a display analytics event once the
 * box has stayed on screen for one second. onAttach and onDetach must alternate, because detach
 * shuts down the executor that attach recreates.
 */
package fi.hs.android.localnews

import com.fenravo.android.FenravoUtils
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.extensions.schedule
import com.fenravo.android.extensions.toLowerCaseUs
import com.fenravo.android.time.seconds
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.LocalNewsBox
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.newspage.AdapterVisibilityListener
import fi.hs.android.database.Database
import fi.hs.android.database.boa.LocalNews
import fi.hs.android.news.ListFooterDelegateData
import fi.hs.android.news.NewsSegment
import fi.hs.android.news.delegate
import fi.hs.android.news.listFooterDelegate
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.SegmentAdapter
import info.ljungqvist.yaol.MutableObservableImpl
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.mutableObservable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

class LocalNewsSegment(
    // dependencies
    private val analytics: Analytics,
    componentProvider: ComponentProvider,
    db: Database,
    dialogProvider: DialogProvider,
    kruxSegments: KruxSegments,
    private val safe: Safe,
    safeLoginManager: SafeLoginManager,
    savedArticlesService: SavedArticlesService,
    private val settings: Settings,
    // parameters
    private val articleSource: ArticleSource.Builder,
    private val layoutWidth: Int,
    localNewsBox: LocalNewsBox,
    page: RemoteConfig.Page?,
    onTeaserClicked: (teaserId: String) -> Unit
) : Segment<LocalNewsSegment.LocalNewsWrapper>() {

    /**
     * Limit on shown articles, starting at 3; it is handed to the footer data together with the
     * value 5, and every change to it re-runs the join below.
     */
    private val maxSizeObservable = mutableObservable(3)
    /**
     * Each instance takes the next counter value; it keys this segment's footer and tail rows.
     */
    private val id = idCounter++

    val localNewsObservable: Observable<LocalNews?> = db.getLocalNews(
        placementId = localNewsBox.url,
        localNewsAreaId = settings.localNewsAreaIdObservable.map { it ?: Long.MIN_VALUE },
        segments = kruxSegments.observable?.map { localNewsBox.segments.intersect(it.toSet()) }
            ?: object : MutableObservableImpl<Set<String>>(emptySet()) {},
        limit = 20
    ).observable { null }

    /**
     * With 7 loaded articles and a limit of 3, 3 < 7, so the list is cut with takeLaneItems(3) and
     * the footer is shown; with 3 articles, 3 < 3 is false, so all are shown and there is no
     * footer.
     */
    override val observable = localNewsObservable
        .join(maxSizeObservable) { localNews, maxSize ->
            when {
                // A null result still yields a wrapper, but update adds no rows for it.
                localNews == null -> LocalNewsWrapper(null, false, localNewsBox.areas)
                maxSize < localNews.articles.size -> LocalNewsWrapper(localNews.takeLaneItems(maxSize), true, localNewsBox.areas)
                else -> LocalNewsWrapper(localNews, false, localNewsBox.areas)
            }
        }

    /**
     * Rows are added in a fixed order: header, then a divider and an article row for each article,
     * then the optional footer, then the tail.
     */
    override val update = { transaction: SegmentTransaction, data: LocalNewsWrapper? ->
        if (null != data) {
            val (localNews, showMoreButton, availableAreas) = data

            if (localNews != null) {
                transaction.add(localNewsHeaderDelegate, LocalNewsSegment.HeaderData(
                    componentProvider,
                    analytics,
                    localNews.colorInt,
                    localNews.title,
                    localNews.contentTag,
                    localNews.includeLogo,
                    availableAreas,
                    settings
                ))

                val articles = localNews.articles
                // Computed once from the articles being shown, so each article row receives the
                // same id list of its neighbours.
                val articleIds = articles.map { it.id }.map(::ArticleId)
                // Each divider is keyed by its article's hash code, so dividers stay distinct
                // across rows.
                articles.forEach { article ->
                    transaction.add(dividerDelegate, LocalNewsSegment.NoData(article.hashCode()))

                    // The click callback records an open-article event tagged with this box's
                    // content tag and the article id.
                    transaction.add(
                        article.delegate(layoutWidth),
                        NewsSegment.Data(
                            analytics,
                            componentProvider,
                            dialogProvider,
                            safeLoginManager,
                            safe,
                            savedArticlesService,
                            page,
                            article,
                            articleIds,
                            articleSource,
                            article.highlight,
                            onTeaserClicked, { _, _, _ ->
                                analytics.sendEvent(
                                    "HSLocalNews",
                                    AnalyticsConstants.Action.openArticle(localNews.contentTag),
                                    article.id
                                )
                            }
                        )
                    )
                }

                // Only true when the limit cut the list, so the footer disappears once all loaded
                // articles fit.
                if (showMoreButton) {
                    transaction.add(
                        listFooterDelegate(null to layoutWidth),
                        ListFooterDelegateData(
                            this.id,
                            analytics,
                            "HSLocalNews",
                            AnalyticsConstants.Action.showMore(localNews.contentTag),
                            localNews.contentTag?.title,
                            null,
                            5,
                            maxSizeObservable,
                            colorResToColorAttrOrRes(R.color.metal)
                        )
                    )
                }

                // Keyed by the segment id, so the tails of two boxes stay distinct.
                transaction.add(tailDelegate, NoData(this.id))
            }
        }
    }

    /**
     * Carries the possibly trimmed news, whether more articles exist beyond the limit, and the
     * areas the header can offer.
     */
    data class LocalNewsWrapper(
        val localNews: LocalNews?,
        val showMoreButton: Boolean,
        val availableAreas: List<LocalNewsBox.Area>
    )

    data class HeaderData(
        val componentProvider: ComponentProvider,
        val analytics: Analytics,
        val colorInt: Int,
        val title: String,
        val tag: Tag?,
        val includeLogo: Boolean,
        val availableAreas: List<LocalNewsBox.Area>,
        val settings: Settings
    )

    /**
     * Payload for rows that carry nothing but an id.
     */
    data class NoData(val id: Int)

    /**
     * Reads the latest database value whenever accessed, so the visibility check and the event
     * text see current data.
     */
    private val localNews by localNewsObservable
    /**
     * A var because onDetach shuts it down and a later onAttach must replace it.
     */
    private var localNewsVisibleExecutor = Executors.newSingleThreadScheduledExecutor()
    private val visibilityListener = AdapterVisibilityListener()
    private var localNewsSubscription: Subscription? = null
    private var localNewsVisibleSubscription: Subscription? = null
    private var localNewsVisibleFuture: ScheduledFuture<*>? = null

    /**
     * Re-attaching after a detach works because a shut-down executor is replaced before any
     * scheduling.
     */
    override fun onAttach(adapter: SegmentAdapter, indexGetter: () -> Int) {
        FenravoUtils.close(localNewsSubscription)
        if (localNewsVisibleExecutor.isShutdown) {
            localNewsVisibleExecutor = Executors.newSingleThreadScheduledExecutor()
        }
        visibilityListener.attach(adapter)
        // Tracks whether this segment is currently visible in the adapter
        localNewsVisibleSubscription = visibilityListener.visibleStateObservable
            .map { state -> state.visibleRange }
            .map { visibleRange -> indexGetter()?.let { it in visibleRange } == true && localNews != null }
            .runAndOnChange { visible ->
                localNewsVisibleFuture = if (visible) {
                    // Scheduling on becoming visible, and cancelling when hidden, means the event
                    // is sent only if the box stays visible for one second.
                    localNewsVisibleExecutor.schedule(1.seconds) {
                        // Nulls become empty strings, so the label keeps its "method|id" shape
                        // even without resolution info.
                        analytics.sendEvent(
                            "HSLocalNews",
                            "display-module|${localNews?.contentTag?.title?.toLowerCaseUs()}",
                            "${localNews?.resolutionInfo?.method ?: ""}|${localNews?.resolutionInfo?.id ?: ""}"
                        )
                    }
                } else {
                    // Passing false lets an event that is already being sent finish rather than
                    // interrupting it.
                    localNewsVisibleFuture?.cancel(false)
                    null
                }
            }
        super.onAttach(adapter, indexGetter)
    }

    /**
     * Releases everything onAttach set up: subscriptions, any pending event, the executor and the
     * listener.
     */
    override fun onDetach(adapter: SegmentAdapter) {
        super.onDetach(adapter)
        FenravoUtils.close(localNewsSubscription, localNewsVisibleSubscription)
        localNewsVisibleFuture?.cancel(false)
        localNewsVisibleFuture = null
        localNewsVisibleExecutor.shutdown()
        visibilityListener.detach()
    }
}
