package fi.hs.android.common.api

/**
 * An ad page in the article pager; the value names the ad slot.
 */
data class AdId(override val value: String) : Id(), SlotAdFlightPagerAdapterAd {
    override val slotName: String get() = value
}
