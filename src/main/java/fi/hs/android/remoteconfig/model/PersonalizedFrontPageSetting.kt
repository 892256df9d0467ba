package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.config.RemoteConfig

/**
 * Only enabled is required in the JSON. The three names fall back to empty strings when absent.
 */
@JsonClass(generateAdapter = true)
data class PersonalizedFrontPageSetting(
    override val enabled: Boolean,
    override val splitTestName: String = "",
    override val optedInVariantName: String = "",
    override val optedOutVariantName: String = "",
) : RemoteConfig.PersonalizedFrontPageSetting
