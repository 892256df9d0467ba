/*
 * Assembles the ads section of the remote config from Parser reads. Each Parser extension property
 * reads one key, decoding JSON with the Class or ParameterizedType from the helper functions, and
 * ads() combines them with boolean and double reads into an Ads value. When parseJson yields null,
 * inArticleAds falls back to a default InArticleAds and the keyword set to empty, while the bottom
 * and cover ad configs stay null.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.Types
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser
import java.lang.reflect.ParameterizedType

internal data class Ads(
    override val adScalingEnabled: Boolean,
    override val inArticleAds: RemoteConfig.Ads.InArticleAds,
    override val articleBottomAd: RemoteConfig.Ads.AdConfig?,
    override val articleMiddleAd: RemoteConfig.Ads.AdConfig?,
    override val coverAd: RemoteConfig.Ads.CoverAdConfig?,
    override val forbiddenKeywords: Set<String>,
    override val lazyLoadingScreenHeightsBeforeLoadingArticles: Double,
    override val lazyLoadingScreenHeightsBeforeLoadingFeeds: Double
) : RemoteConfig.Ads

/**
 * Set<String> is generic, so a ParameterizedType is built to keep the element type that a plain
 * Class would lose.
 */
internal fun getAdsForbiddenKeywordsType(): ParameterizedType {
    return Types.newParameterizedType(Set::class.java, String::class.java)
}

internal val Parser.inArticleAds: RemoteConfig.Ads.InArticleAds
    get() = parseJson(Key.IN_ARTICLE_ADS, getInArticleAdstype()) ?: InArticleAds()

internal val Parser.articleBottomAd: RemoteConfig.Ads.AdConfig?
    get() = parseJson(Key.ARTICLE_BOTTOM_AD, getArticleBottomAdType())

internal val Parser.coverAd: RemoteConfig.Ads.CoverAdConfig?
    get() = parseJson(Key.COVER_AD, getCoverAdType())

internal val Parser.adsForbiddenKeywords: Set<String>
    get() = parseJson(Key.ADS_FORBIDDEN_KEYWORDS, getAdsForbiddenKeywordsType()) ?: emptySet()

/**
 * Each call runs every getter below again rather than reusing earlier results.
 */
internal fun Parser.ads(): RemoteConfig.Ads = Ads(
    adScalingEnabled = parseBoolean(Key.AD_SCALING_ENABLED),
    inArticleAds = inArticleAds,
    articleBottomAd = articleBottomAd,
    articleMiddleAd = null,
    coverAd = coverAd,
    forbiddenKeywords = adsForbiddenKeywords,
    lazyLoadingScreenHeightsBeforeLoadingArticles = parseDouble(Key.AD_LAZY_LOADING_SCREEN_HEIGHTS_BEFORE_LOADING_ARTICLES),
    lazyLoadingScreenHeightsBeforeLoadingFeeds = parseDouble(Key.AD_LAZY_LOADING_SCREEN_HEIGHTS_BEFORE_LOADING_FEEDS)
)

internal fun getArticleBottomAdType(): Class<AdConfig> = AdConfig::class.java
internal fun getCoverAdType(): Class<CoverAdConfig> = CoverAdConfig::class.java
internal fun getInArticleAdstype(): Class<InArticleAds> = InArticleAds::class.java
