/*
 * Holds the list of in-article ads, which is empty when the JSON omits it, and has a
 * Moshi-generated adapter. Equality and hashing follow the list contents.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

@JsonClass(generateAdapter = true)
class InArticleAds(
  override val ads: List<InArticleAd> = emptyList()
) : RemoteConfig.Ads.InArticleAds {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InArticleAds) return false
    if (ads != other.ads) return false
    return true
  }

  override fun hashCode(): Int = ads.hashCode()

  override fun toString(): String = "InArticleAds(ads=$ads)"
}
