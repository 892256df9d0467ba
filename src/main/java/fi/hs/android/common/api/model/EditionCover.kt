package fi.hs.android.common.api.model

/**
 * The cover of the current edition shown in a feed.
 */
abstract class EditionCover : LaneItem() {
    abstract fun toEditionData(): EditionData
}
