package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * An audio source that plays the articles of the feed page with this id ("type": "feedPage").
 */
@JsonClass(generateAdapter = true)
data class PageLink(
    override val id: String
) : RemoteConfig.Audio.Source.Page()
