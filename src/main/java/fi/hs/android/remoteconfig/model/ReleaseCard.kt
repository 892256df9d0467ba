package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.config.RemoteConfig

/**
 * All fields are nullable, so a missing JSON key simply leaves that field null.
 */
@JsonClass(generateAdapter = true)
internal data class ReleaseCard(
    override val text: String?,
    override val title: String?,
    override val buttonText: String?,
    override val buttonUrl: String?
) : RemoteConfig.ReleaseCard
