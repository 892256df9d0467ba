package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * @param sizes Sizes of the ads that should be shown.
 */
@JsonClass(generateAdapter = true)
data class AdConfig(
    override val placementSuffix: String,
    override val sizes: Set<SizeImpl>
) : RemoteConfig.Ads.AdConfig
