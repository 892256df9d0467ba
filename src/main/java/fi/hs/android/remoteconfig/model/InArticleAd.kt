/*
 * Holds one in-article ad placement: its ad config, a position, the article origins it may appear
 * in, and whether subscribers see it. Moshi generates its JSON adapter. visibleIn defaults to
 * empty, so an ad with no origins listed is visible in none of them. visibleIfSubscribed defaults
 * to true. Equality and hashing cover all four fields.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Ads.ArticleOrigin

@JsonClass(generateAdapter = true)
class InArticleAd(
  override val config: AdConfig,
  override val position: Int,
  val visibleIn: Set<ArticleOrigin> = emptySet(),
  val visibleIfSubscribed: Boolean = true
) : RemoteConfig.Ads.InArticleAd {

  override fun visibleIn(articleOrigin: ArticleOrigin): Boolean =
    articleOrigin in visibleIn

  /**
   * Hidden only when the ad is not meant for subscribers and the user is entitled. For example,
   * visibleIfSubscribed=false with isEntitled=true gives true, and every other combination gives
   * false.
   */
  override fun isHiddenBySubscription(isEntitled: Boolean): Boolean =
    !visibleIfSubscribed && isEntitled

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InArticleAd) return false
    if (config != other.config) return false
    if (position != other.position) return false
    if (visibleIn != other.visibleIn) return false
    if (visibleIfSubscribed != other.visibleIfSubscribed) return false
    return true
  }

  override fun hashCode(): Int {
    var result = config.hashCode()
    result = 31 * result + position
    result = 31 * result + visibleIn.hashCode()
    result = 31 * result + if (visibleIfSubscribed) 1 else 0
    return result
  }

  override fun toString(): String {
    return "InArticleAd(config=$config, position=$position, " +
      "visibleIn=$visibleIn, visibleIfSubscribed=$visibleIfSubscribed)"
  }
}
