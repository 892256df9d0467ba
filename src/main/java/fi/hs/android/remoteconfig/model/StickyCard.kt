/*
 * Holds one sticky card parsed from remote config JSON, exposed through RemoteConfig.StickyCard;
 * showForApi may be absent.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.config.RemoteConfig

@JsonClass(generateAdapter = true)
internal data class StickyCard(
    override val type: String,
    override val text: String,
    override val showForApi: List<Int>?
) : RemoteConfig.StickyCard
