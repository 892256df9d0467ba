/*
 * Describes a playlist, with Gson field-name mappings where the JSON names differ. It exposes the
 * playlist as a LibraryEntry with fixed flags: music with audio, but no audiobook, epub or
 * edition. The companion's new builds a fresh local playlist.
 */
package fi.selbenix.booklibraryui.playlists

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date
import java.util.UUID

data class PlaylistResponse(
    val tracks: List<Guid>,
    val name: String,
    val description: String?,

    @SerializedName("coverImageURL")
    val coverImageUrl: URL?,

    @SerializedName("playlistId")
    override val guid: Guid,

    val revision: Int,

    val editable: Boolean,

    val changedAt: Date
) : LibraryEntry {
    companion object {
        fun new(tracks: List<Guid>, name: String): PlaylistResponse {
            // The GUID comes from a random UUID string. The !! makes construction throw if
            // Guid.newGuid returns null for that string.
            val guid = Guid.newGuid(UUID.randomUUID().toString())!!
            val changedAt = Date()
            // A new playlist starts at revision 0 and is editable. It has no description or cover,
            // and changedAt is set to the current time.
            return PlaylistResponse(tracks, name, null, null, guid, 0, true, changedAt)
        }
    }

    override val title: String
        get() = name

    override val authorOrArtist: String?
        get() = null

    override val kind: MediaKind
        get() = MediaKind.PLAYLIST

    override val hasAudio: Boolean
        get() = true

    override val hasAudiobook: Boolean
        get() = false

    override val isMusic: Boolean
        get() = true

    override val hasEpub: Boolean
        get() = false

    override val hasEdition: Boolean
        get() = false

    override val isPodcast: Boolean
        get() = false
}
