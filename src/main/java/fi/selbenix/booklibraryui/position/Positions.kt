package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.books.PositionMarker
import java.util.Date
import java.util.UUID
import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition

/** The synced media kinds; the server keeps one position per content and kind. */
enum class MediaType {
    AUDIO,
    EPUB
}

/** A listening position as synced. */
data class AudioPosition(val position: AudiobookPosition) {
    companion object {
        fun fromPosition(position: AudiobookPosition) = AudioPosition(position)
    }
}

/** A reading position as synced. */
data class EpubPosition(val positionMarker: PositionMarker) {
    companion object {
        fun fromPositionMarker(positionMarker: PositionMarker) = EpubPosition(positionMarker)
    }
}

/** The reading and/or listening position of one content. */
data class Position(val epub: EpubPosition? = null, val audio: AudioPosition? = null)

/** The server's key of a position: the content and its media kind. */
data class ServerContentId(val id: UUID, val mediaType: MediaType)

/** A position waiting for upload, from this device for this user. */
data class UploadablePosition(
    val deviceKey: String,
    val contentId: ServerContentId,
    val position: Position,
    val userKey: String
)

/** One position the server knows, with the device that saved it and when. */
data class ContentPosition(
    val deviceKey: String,
    val serverContentId: ServerContentId,
    val position: Position,
    val time: Date
)

/** All positions the server holds for the user. */
data class ContentPositions(val positions: List<ContentPosition> = listOf())

/** What was last read from the server. */
data class ServerState(val contentPositions: ContentPositions = ContentPositions())
