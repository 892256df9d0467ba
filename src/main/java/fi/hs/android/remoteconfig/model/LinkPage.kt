/*
 * Describes a link page in the remote config and is read from JSON by a generated Moshi adapter.
 * If topBarWidgets is absent, it becomes an empty list.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

@JsonClass(generateAdapter = true)
data class LinkPage(

    override val name: String,
    override var description: String?,
    override val id: String,
    override val topBarWidgets: List<RemoteConfig.Page.TopBarWidget> = emptyList(),
    override val splitTestVariant: String?,
    override val url: String,

) : RemoteConfig.Page.Link() {

    /**
     * A link page returns false for every feed type and, below, for every feature type.
     */
    override fun isFeed(feedType: RemoteConfig.Page.FeedType): Boolean = false

    override fun isFeature(featureType: RemoteConfig.Page.FeatureType): Boolean = false
}
