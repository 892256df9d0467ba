/*
 * Resolves the cover URL and size to show for a library entry or a track. Books carry their cover
 * directly, and playlists borrow the cover of the book that owns their first track. Any entry that
 * cannot be resolved yields CoverInfo.empty instead of null.
 */
package fi.selbenix.booklibraryui.imageloading

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

class CoverInfoProvider(private val bookLibrary: BookLibrary) {
    fun coverInfoForLibraryEntry(libraryEntry: LibraryEntry): CoverInfo {
        return when (libraryEntry) {
            is BookLibraryEntry -> {
                CoverInfo(
                    url = libraryEntry.remoteBook.coverUrl,
                    width = libraryEntry.remoteBook.coverWidth,
                    height = libraryEntry.remoteBook.coverHeight,
                )
            }

            is PlaylistResponse -> {
                // An empty playlist has no track to take a cover from.
                val trackGuid = libraryEntry.tracks.firstOrNull() ?: return CoverInfo.empty
                coverInfoForTrack(trackGuid)
            }
            else -> {
                CoverInfo.empty
            }
        }
    }

    fun coverInfoForTrack(trackGuid: Guid): CoverInfo {
        // The track is looked up first to find its album GUID, then the book for that GUID; a miss
        // at either step gives the empty cover.
        val track = bookLibrary.albumTrack(trackGuid) ?: return CoverInfo.empty
        val entry = bookLibrary.book(track.albumGuid) ?: return CoverInfo.empty
        return CoverInfo(
            url = entry.remoteBook.coverUrl,
            width = entry.remoteBook.coverWidth,
            height = entry.remoteBook.coverHeight,
        )
    }
}
