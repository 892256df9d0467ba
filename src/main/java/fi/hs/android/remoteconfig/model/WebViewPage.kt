/*
 * Describes a web view page from remote config, carrying a URL, an id, a name and optional split
 * test and description values. When the JSON has no topBarWidgets, the list defaults to empty.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page.FeatureType
import fi.hs.android.common.api.config.RemoteConfig.Page.FeedType
import fi.hs.android.common.api.config.RemoteConfig.Page.TopBarWidget

@JsonClass(generateAdapter = true)
data class WebViewPage(
  override val name: String,
  override var description: String?,
  override val id: String,
  override val topBarWidgets: List<TopBarWidget> = emptyList(),
  override val splitTestVariant: String?,
  override val url: String,
) : RemoteConfig.Page.WebViewPage() {
  /**
   * Both checks return false for every type, so this page matches no feed type and no feature
   * type.
   */
  override fun isFeed(feedType: FeedType): Boolean = false
  override fun isFeature(featureType: FeatureType): Boolean = false
}
