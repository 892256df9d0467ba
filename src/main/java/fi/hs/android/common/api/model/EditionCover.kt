package fi.hs.android.common.api.model

import fi.hs.android.common.api.EditionId

/**
 * The cover of the current edition shown in a feed.
 */
abstract class EditionCover : LaneItem() {
    abstract val editionId: EditionId?

    abstract fun toEditionData(): EditionData
}
