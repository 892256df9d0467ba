package fi.hs.android.settings

import fi.hs.android.recyclerviewsegment.Segment

/**
 * The settings screen's rows, in order; the brand decides which settings it lists.
 */
interface SettingsProvider {
    val settings: List<Setting>
}

/**
 * One entry of the settings screen: [add] puts its rows (or a sub segment) into the transaction.
 */
class Setting(val add: Segment.SegmentTransaction.() -> Unit)
