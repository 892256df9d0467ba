package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

/**
 * The two icon urls of one page in the bottom menu.
 */
@JsonClass(generateAdapter = true)
data class Icon(
    override val inactive: String,
    override val active: String
) : RemoteConfig.Icon
