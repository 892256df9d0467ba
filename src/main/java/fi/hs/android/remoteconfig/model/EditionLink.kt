package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * An audio source that plays an edition ("type": "edition").
 */
@JsonClass(generateAdapter = true)
internal data class EditionLink(
    override val name: String
) : RemoteConfig.Audio.Source.Edition()
