/*
 * Builds personalization analytics hits and sends them as GET requests. articleView turns an
 * article reading session into placeholder/value pairs, fills the article URL template from remote
 * config with them, and hands the result to send. impressionDataBuilder creates an impressions
 * builder that shares this engine's helpers and the same VisitId, so article views and impressions
 * in one visit carry the same visit id.
 */
package fi.hs.android.analytics.personalization

import android.content.Context
import com.fenravo.android.extensions.logv
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.ImpressionsDataBuilder
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.api.network.send
import fi.hs.android.common.profileIdOrAnonymousProfileId
import info.ljungqvist.yaol.Observable
import okhttp3.CacheControl
import okhttp3.Request

class PersonalizationAnalyticsEngine(
    val glimrHelper: GlimrHelper,
    val moshi: Moshi,
    val network: Network,
    remoteConfigComponent: Observable<RemoteConfig>,
    val urlUtils: UrlUtils,
    val safe: Safe,
    val visitId: VisitId,
) : PersonalizationAnalytics {
    /**
     * Delegated to the observable, so each access yields its current remote config rather than a
     * copy captured at construction.
     */
    val remoteConfig by remoteConfigComponent
    /**
     * Impressions URL template taken from the remote config, exposed at module level rather than
     * publicly.
     */
    internal val impressionsUrl by urlUtils.getUrlObservable { userAnalytics.impressions }

    /**
     * Fills the article template chosen from the remote config with the given placeholder pairs,
     * such as "{a}" to the article id.
     */
    fun articleUrl(params: Set<Pair<String, String>>) =
        urlUtils.getUrl(params) { userAnalytics.article }

    override fun articleView(
        context: Context,
        durationSeconds: Long,
        articleId: String,
        sectionId: Long?,
        isContentUnlocked: Boolean,
        source: ArticleSource
    ) {
        // Sessions under five seconds are not reported at all; for example, 4 is dropped and 5 is
        // sent.
        if (durationSeconds >= 5) {
            // An empty entitlement list becomes null, so "{b}" is omitted instead of being sent as
            // an empty string.
            val subscriptions = safe.subscriptions().takeIf { it.isNotEmpty() }

            // Any pair with a null value is dropped by mapNotNull, so optional fields such as
            // sectionId or the split-test variant are simply absent from the URL.
            send(
                articleUrl(
                    listOf(
                        "{brd}" to context.getAnalyticsBrand(),
                        "{p}" to context.profileIdOrAnonymousProfileId(safe),
                        "{a}" to articleId,
                        "{s}" to sectionId,
                        "{o}" to source.personalizationAnalyticsSource,
                        "{i}" to source.fromImpression,
                        "{t}" to getDeviceTime(),
                        "{r}" to isContentUnlocked,
                        "{d}" to "android",
                        "{m}" to glimrHelper.countyCode,
                        "{k}" to glimrHelper.cityCode,
                        "{l}" to safe.isLoggedIn,
                        "{g}" to remoteConfig.splitTestVariant(source),
                        "{b}" to subscriptions?.joinToString(","),
                        "{sz}" to context.viewportSize(),
                        "{ty}" to source.peAnalyticsMetadata?.type,
                        "{po}" to source.peAnalyticsMetadata?.position,
                        "{pg}" to source.peAnalyticsMetadata?.positionInGroup,
                        "{vi}" to visitId.value,
                    ).mapNotNull { (k, v) -> v?.let { k to it } }
                        .logv(logger, msg = { "personalization article view" })
                        .let { params -> pageParams(*params.toTypedArray()) }
                )
            )
        }
    }

    /**
     * Every value except the profile id is fixed when the builder is created.
     */
    override fun impressionDataBuilder(
        context: Context,
        source: String,
        testGroup: String?
    ): ImpressionsDataBuilder {
        return ImpressionsData.Builder(
            glimrHelper,
            moshi,
            network,
            this,
            safe,
            context,
            source,
            testGroup,
            visitId,
        ) {
            // Evaluated whenever the builder calls it, not when the builder is created.
            context.profileIdOrAnonymousProfileId(safe)
        }
    }

    /**
     * FORCE_NETWORK stops an HTTP cache from answering, so repeated identical URLs still reach the
     * server each time.
     */
    fun send(url: FinalUrl) {
        Request.Builder()
            .finalUrl(url)
            .get()
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
            .send(network)
    }

}
