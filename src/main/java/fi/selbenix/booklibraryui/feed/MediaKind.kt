/*
 * Media kinds with a lenient string mapping, where null or unrecognised text falls back to BOOK.
 */
package fi.selbenix.booklibraryui.feed

enum class MediaKind {
    BOOK,
    ALBUM,
    PLAYLIST;

    companion object {
        internal fun fromString(string: String?): MediaKind =
            when (string) {
                "album" -> ALBUM
                "playlist" -> PLAYLIST
                else -> BOOK
            }
    }
}
