package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * An audio source that opens a deep link ("type": "deeplink").
 */
@JsonClass(generateAdapter = true)
internal data class DeepLink(
    override val name: String,
    override val url: String
) : RemoteConfig.Audio.Source.Deep()
