package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * An audio source that plays the saved articles ("type": "savedArticles").
 */
@JsonClass(generateAdapter = true)
internal data class SavedArticles(
    override val id: String
) : RemoteConfig.Audio.Source.SavedArticles()
