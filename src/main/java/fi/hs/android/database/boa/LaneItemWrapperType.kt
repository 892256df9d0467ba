package fi.hs.android.database.boa

/**
 * The JSON object of one lane item: {"type": "teaser", "teaser": {...}}; laneItem is null for an
 * unknown type.
 */
interface LaneItemWrapper {
    val laneItem: LaneItemRaw?
}
