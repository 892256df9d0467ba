/*
 * Builds optional ad segments for an article's middle, bottom and in-article slots. Each builder
 * returns null when no ad config is present or when the ad provider says the article cannot have
 * adverts. Otherwise it hands the config, provider, article, activity observable and position to
 * the segment provider. The middle and bottom configs come from remote config. The in-article
 * builder is given its config directly.
 */
package fi.hs.android.article

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

object ArticleAdSegmentHelper {
    /**
     * The null-safe chain means a missing articleMiddleAd skips the advert check entirely. Only
     * this builder forwards a caller-given adPosition.
     */
    fun createMiddle(
        adProvider: AdProvider,
        adPosition: Int?,
        article: Article,
        remoteConfig: RemoteConfig,
        isActive: Observable<Boolean>,
        segmentProvider: SegmentProvider,
        position: Int?,
    ) = remoteConfig.ads.articleMiddleAd
        ?.takeIf { adProvider.canArticleHaveAdverts(article, remoteConfig) }?.let { config ->
            segmentProvider.createArticleAdSegment(
                config,
                adPosition,
                adProvider,
                article,
                isActive,
                position,
            )
        }

    fun createBottom(
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        remoteConfig: RemoteConfig,
        segmentProvider: SegmentProvider,
        position: Int?,
    ) = remoteConfig.ads.articleBottomAd
        ?.takeIf {
            // Uses the same remote-config-aware advert check as createMiddle.
            adProvider.canArticleHaveAdverts(article, remoteConfig)
        }?.let {
            // No ad position is passed for the bottom slot.
            segmentProvider.createArticleAdSegment(
                it,
                null,
                adProvider,
                article,
                isActive,
                position,
            )
        }

    /**
     * Checks eligibility with the single-argument canArticleHaveAdverts and builds through
     * createInArticleAdSegment instead of createArticleAdSegment.
     */
    fun createInArticle(
        adConfig: RemoteConfig.Ads.AdConfig,
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        segmentProvider: SegmentProvider,
        position: Int?,
    ) = article.takeIf { adProvider.canArticleHaveAdverts(article) }?.let {
        segmentProvider.createInArticleAdSegment(
            adConfig,
            null,
            adProvider,
            it,
            isActive,
            position,
        )
    }
}
