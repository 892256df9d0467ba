/*
 * Holds one article's analytics state and, on sendAnalytics, sends it to every tracker. Most
 * metadata is copied from the article at construction. action, visibilityTime, appear and
 * chartbeatEnabled are mutable and read at send time, so callers set them before sending. Every
 * send passes an Engine event to the other backends. A Chartbeat-only copy, keyed by the share URL
 * path, follows when that path exists and Chartbeat is enabled. Personalization is told on
 * disappear, while Firebase, LinkPulse, AudienceProject, the page-view sender and CDP are told on
 * appear.
 */
package fi.hs.android.analytics

import android.app.Activity
import fi.hs.android.analytics.personalization.PageViewSender
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.ArticleViewBuilder
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Leiki
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.state.UserEntitlements
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.UserInfoParameter
import java.net.MalformedURLException
import java.net.URL

/**
 * The internal fields are read by build(), so renaming or retyping them affects event assembly.
 */
internal class ArticleViewBuilderImpl(
    private val audienceProject: AudienceProject,
    private val cdpProvider: CDPProvider,
    private val firebaseEvents: FirebaseEvents,
    private val linkPulse: LinkPulse,
    private val kruxSegments: KruxSegments,
    private val pageViewSender: PageViewSender,
    private val personalizationAnalyticsEngine: PersonalizationAnalytics,
    private val safe: Safe,
    private val userEntitlements: UserEntitlements,
    private val article: Article,
    internal val source: ArticleSource,
    internal var action: Action,
    internal var visibilityTime: Long,
    internal var appear: Boolean,
    internal var chartbeatEnabled: Boolean
) : ArticleViewBuilder {
    /**
     * Only the path of the share URL is kept, e.g. a share URL ending in /a/b gives "/a/b". With
     * no share URL, or a malformed one, the result is null after a warning, and the Chartbeat
     * event is skipped.
     */
    private val chartbeatId: String? = article.shareUrl?.let {
        try {
            URL(it).path
        } catch (e: MalformedURLException) {
            logger.warn(e) { "Could not parse share url: $it" }
            null
        }
    }

    /**
     * These values are snapshots taken at construction, so later changes to the article object are
     * not seen here.
     */
    internal val pageType: String? = article.analyticsMetadata.pageType
    internal val title: String? = article.analyticsMetadata.pageTitle
    private val sectionId: Long? = article.sectionId
    internal val publishedDate: Long? = article.analyticsMetadata.publishedDate
    internal val modifiedDate: Long = article.date
    internal var paywallStatus: String? = article.analyticsMetadata.paywallStatus
    internal var sectionHierarchy: List<String> = article.analyticsMetadata.sectionHierarchy
    internal var fullCategory: String? = article.analyticsMetadata.category
    internal var byLine: String? = article.analyticsMetadata.author
    internal var themeTags: String? = article.analyticsMetadata.themeTags
    internal val leiki: Leiki? = article.adMetadata.leiki
    /**
     * This is a getter, so the entitlements are read again each time an event is built.
     */
    internal val subscriptionInfo: UserInfoParameter get() = userEntitlements.subscriptionInfo

    override fun sendAnalytics(activity: Activity) {
        logger.info { "sendArticleViewAnalytics: $this" }
        // The main event uses the article id and goes to every backend except Chartbeat.
        Engine.send(
            build(
                kruxSegments = kruxSegments,
                safe = safe,
                context = activity,
                backendTypes = Backends.OTHER_BACKENDS,
                builder = this,
                id = article.id
            )
        )

        // Send Chartbeat -events only if chartbeat is enabled
        chartbeatId?.let { id ->
            val chartbeatIdIfEnabled = id.takeIf { chartbeatEnabled }
            // The Chartbeat copy uses the URL path as its id instead of the article id, so
            // Chartbeat can match the page.
            chartbeatIdIfEnabled?.let { enabledChartbeatId ->
                Engine.send(
                    build(
                        kruxSegments = kruxSegments,
                        safe = safe,
                        context = activity,
                        backendTypes = Backends.CHARTBEAT_BACKEND, // Send to chartbeat only
                        builder = this,
                        id = enabledChartbeatId
                    )
                )
            }
        }

        // This is computed once, before the branches, so personalization and the page-view sender
        // see the same access state.
        val isContentAccessible = !userEntitlements.shouldShowHardPaywall(article)

        // Personalization analytics gets the article view only on disappear, with the visible time.
        if (!appear) {
            // On disappear, visibilityTime is passed as durationSeconds.
            personalizationAnalyticsEngine.articleView(
                context = activity,
                durationSeconds = visibilityTime,
                articleId = article.id,
                sectionId = sectionId,
                isContentUnlocked = isContentAccessible,
                articleSource = source
            )
        }

        // On appear, each of these trackers is called once per sendAnalytics call. Calling it
        // twice with appear true sends duplicates.
        if (appear) {
            firebaseEvents.sendContentView(
                willHadJavaScriptOn = true,
                analyticsMetadata = article.analyticsMetadata,
                articleSource = source
            )
            linkPulse.sendArticleView(article)
            audienceProject.trackScreenView(analyticsMetadata = article.analyticsMetadata)
            pageViewSender.sendArticlePageView(
                context = activity,
                article = article,
                hasAccessToArticle = isContentAccessible,
                source = source
            )
            cdpProvider.sendEvent(
                article.analyticsMetadata,
                leiki
            )
        }
    }

    /**
     * This is logged at info level on every send, so it lists the fields that shape the events.
     */
    override fun toString() =
        "Builder{title='$title', id='${article.id}', chartbeatId=$chartbeatId, actionRef=${action.value}, visibilityTime=$visibilityTime, appear=$appear, sectionHierarchy=$sectionHierarchy, pageType=$pageType, source='${source.source}', paywallStatus=$paywallStatus, byLine=$byLine, themeTags=$themeTags, pageCategory='$fullCategory', publishedDate=$publishedDate, modifiedDate=$modifiedDate, leiki=$leiki}"
}
