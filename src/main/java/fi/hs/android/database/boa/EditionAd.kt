package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.SlotAdFlightPagerAdapterAd

/**
 * A full-page ad between the sections of an edition; position names its ad slot.
 */
@JsonClass(generateAdapter = true)
data class EditionAd(
    val position: String,
) : EditionPart(), SlotAdFlightPagerAdapterAd {
    override val slotName: String get() = position
}
