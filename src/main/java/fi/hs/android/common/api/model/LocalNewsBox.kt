package fi.hs.android.common.api.model

/**
 * The local news lane: its feed url, the areas the user can pick and the Krux segments it
 * targets.
 */
abstract class LocalNewsBox : LaneItem() {
    interface Area {
        val boxId: Long
        val title: String
    }

    abstract val url: String
    abstract val areas: List<Area>
    abstract val segments: List<String>
}
