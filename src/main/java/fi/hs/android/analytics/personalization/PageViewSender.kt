/*
 * Builds PageView analytics events for article views and section views and posts them as JSON to a
 * page-view endpoint. Each event combines the current context (brand, profile id, viewport),
 * location codes from GlimrHelper, login and subscription state from Safe, the visit id and the
 * user's consent flags. The remote config and endpoint URL are read through observable delegates,
 * so each event uses their latest values. Both builders hand the finished record to send, which
 * serializes it with the Moshi adapter and posts it without using the HTTP cache.
 */
package fi.hs.android.analytics.personalization

import android.content.Context
import com.fenravo.android.extensions.logv
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import fi.hs.android.analytics.analyticsUrl
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.MEDIA_TYPE_JSON
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.network.send
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.profileIdOrAnonymousProfileId
import info.ljungqvist.yaol.Observable
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.fenravo.android.extensions.toInt
import mu.KLogger
import mu.KotlinLogging

class PageViewSender(
        private val consentProvider: ConsentProvider,
        private val glimrHelper: GlimrHelper,
        moshi: Moshi,
        private val network: Network,
        remoteConfigComponent: Observable<out RemoteConfig>,
        private val safe: Safe,
        urlUtils: UrlUtils,
        private val visitId: VisitId
) {
    /**
     * Read through the observable each time, so a config update applies to the next event without
     * rebuilding this object.
     */
    val remoteConfig: RemoteConfig by remoteConfigComponent
    /**
     * The URL is taken from the userAnalytics.pageview entry and follows changes to it.
     */
    val pageViewUrl: FinalUrl by urlUtils.getUrlObservable { userAnalytics.pageview }

    /**
     * Looked up once from the shared Moshi instance and reused for every event.
     */
    private val pageViewAdapter: JsonAdapter<PageView> = moshi.adapter(PageView::class.java)

    fun sendArticlePageView(context: Context, article: Article, hasAccessToArticle: Boolean,
                            source: ArticleSource) {
            // A non-numeric article id such as "abc" gives null here, while "123" gives 123.
            // referrer falls back to an empty string because the adapter rejects a null referrer.
            PageView(brand = context.getAnalyticsBrand(),
                    profileId = context.profileIdOrAnonymousProfileId(safe = safe),
                    source = source.personalizationAnalyticsSource,
                    platform = "android",
                    deviceTime = getDeviceTime(),
                    articleId = article.id.toLongOrNull(),
                    nodeId = article.sectionId,
                    tagId = null,
                    url = article.analyticsMetadata.analyticsUrl(true),
                    hasAccessToArticle = hasAccessToArticle,
                    referrer = source.referrer ?: "",
                    resourceType = article.analyticsMetadata.pageType,
                    county = glimrHelper.countyCode,
                    city = glimrHelper.cityCode,
                    testGroup = remoteConfig.splitTestVariant(source),
                    // An empty subscription list is sent as null
                    subscriptions = safe.subscriptions().takeUnless { it.isEmpty() },
                    loggedIn = safe.isLoggedIn,
                    viewportSize = context.viewportSize(),
                    visitId = visitId.value,
                    consent = consentProvider.consentList()
            ).let(::send)
    }

    /**
     * Reports a section or tag page, so there is no article id and no access flag, and source is
     * always "other".
     */
    fun fromSectionView(
        context: Context, analyticsMetadata: AnalyticsMetadata, page: RemoteConfig.Page?
    ) {
        // Unlike the article path, the subscription list is sent as is, even when empty, and the
        // test group comes from the page config, or null when there is no page.
        PageView(brand = context.getAnalyticsBrand(),
                profileId = context.profileIdOrAnonymousProfileId(safe = safe),
                source = "other",
                platform = "android",
                deviceTime = getDeviceTime(),
                articleId = null,
                nodeId = analyticsMetadata.nodeId,
                tagId = analyticsMetadata.tagId,
                url = analyticsMetadata.analyticsUrl(true),
                hasAccessToArticle = null,
                referrer = "",
                resourceType = analyticsMetadata.pageType,
                county = glimrHelper.countyCode,
                city = glimrHelper.cityCode,
                testGroup = page?.splitTestVariant,
                subscriptions = safe.subscriptions(),
                loggedIn = safe.isLoggedIn,
                viewportSize = context.viewportSize(),
                visitId = visitId.value,
                consent = consentProvider.consentList()
        ).let(::send)
    }

    /**
     * Serializes the event, logs the JSON at verbose level, and posts it as a JSON body to
     * pageViewUrl. It returns what send(network) yields.
     */
    fun send(view: PageView): Network =
            pageViewAdapter.toJson(view)
                .logv(logger) { "PageView JSON: $it" }
                .toRequestBody(MEDIA_TYPE_JSON)
                .let {
                    // FORCE_NETWORK stops OkHttp from answering the request from its cache, so
                    // every event reaches the endpoint.
                    Request.Builder().post(it)
                        .finalUrl(pageViewUrl)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build()
                        .send(network)
                }
}

/**
 * Top-level logger used by send to log each outgoing event body.
 */
val logger: KLogger = KotlinLogging.logger {}

/**
 * Always five entries, in this order, each a prefix and its flag turned into an int by toInt; for
 * example, a sppd flag that converts to 1 gives "sppd-1".
 */
fun ConsentProvider.consentList(): List<String> =
        listOf("sppd-${sppd.toInt()}", "spcx-${spcx.toInt()}",
            "spam-${spam.toInt()}", "spma-${spma.toInt()}", "spad-${spad.toInt()}")
