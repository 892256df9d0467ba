/*
 * Derives the track list and the media kind from raw audio fields, and counts albums and playlists
 * as music.
 */
package fi.selbenix.booklibraryui.feed

interface AudioInfo {
    val audio: AudioItems?

    val audioItems: List<AudioItem>?
        get() = audio?.items

    val kindString: String?
    val kind: MediaKind
        get() = MediaKind.fromString(kindString)

    val isMusic: Boolean
        get() =
            when (kind) {
                MediaKind.ALBUM, MediaKind.PLAYLIST -> true
                else -> false
            }
}
