package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget

/**
 * A page that shows one feature of the app, e.g. weather or settings ("type": "feature").
 * topBarWidgets may be absent from JSON and is then empty.
 */
@JsonClass(generateAdapter = true)
data class FeaturePage(
    override val name: String,
    override var description: String?,
    override val id: String,
    override val topBarWidgets: List<TopBarWidget> = emptyList(),
    override val splitTestVariant: String?,
    override val featureType: FeatureType,
) : RemoteConfig.Page.FeaturePage() {

    override fun isFeed(feedType: FeedType): Boolean = false

    override fun isFeature(featureType: FeatureType): Boolean = this.featureType == featureType
}
