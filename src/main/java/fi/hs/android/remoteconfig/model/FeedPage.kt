package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget

/**
 * A page that shows the feed at url ("type": "feed"). topBarWidgets and onboardingCardStack may be
 * absent from JSON and are then empty; articleImpressionSource may be null or absent.
 */
@JsonClass(generateAdapter = true)
data class FeedPage(
    override val name: String,
    override var description: String?,
    override val id: String,
    override val topBarWidgets: List<TopBarWidget> = emptyList(),
    override val splitTestVariant: String?,
    override val feedType: FeedType,
    override val url: String,
    override val articleImpressionSource: String?,
    override val onboardingCardStack: List<String> = emptyList(),
) : RemoteConfig.Page.FeedPage() {

    override fun isFeed(feedType: FeedType): Boolean = this.feedType == feedType

    override fun isFeature(featureType: FeatureType): Boolean = false
}
