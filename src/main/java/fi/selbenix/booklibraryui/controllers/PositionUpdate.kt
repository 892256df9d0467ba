package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.Guid

/**
 * A listener of a book's positions (see BookPositions). With receivesRepeats false, the repeated
 * updates sent while an audiobook plays are skipped.
 */
class PositionUpdate(
    private val receivesRepeats: Boolean,
    private val callback: (guid: Guid, epubPosition: PositionMarker?, audiobookPosition: Position?) -> Unit
) {
    fun onPositionUpdate(guid: Guid, position: Position?, didRepeat: Boolean) {
        if (didRepeat && !receivesRepeats) return
        callback(guid, null, position)
    }
}
