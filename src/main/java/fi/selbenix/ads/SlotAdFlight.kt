package fi.selbenix.ads

import java.io.Serializable

/** One ad chosen for a slot: its identifier, the slot, and the page (URL) that shows it. */
data class SlotAdFlight(
    val identifier: String,
    val slotName: String,
    val url: String?
) : Serializable
