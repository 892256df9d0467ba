package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig

/**
 * A null ad slot means no config for it. Parser.ads always leaves articleMiddleAd null.
 */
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
