package fi.selbenix.ads.interfaces

import fi.selbenix.ads.SlotAdFlight

/** Gives the next ad flight to show in a named slot, or null when there is none. */
interface SlotAds {
    fun nextFlightForSlot(slotName: String): SlotAdFlight?
}
