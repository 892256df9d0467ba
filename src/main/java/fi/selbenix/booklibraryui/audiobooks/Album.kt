package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.net.URL

/** An audiobook or music album as stored by the track store: its tracks by guid. */
data class Album(
    val guid: Guid,
    val artist: String,
    val title: String,
    val kind: Kind,
    val coverImageUrl: URL?,
    val archiveVersion: Int,
    val trackGuids: List<Guid>
)

/** Whether an album is a book or music. */
enum class Kind {
    BOOK,
    MUSIC
}
