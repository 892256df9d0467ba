package fi.selbenix.booklibraryui.model

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper

/**
 * Fetches [LibraryEntry] instances. The [BookLibrary] is looked up first; if it has no entry for the given [Guid],
 * the playlist with that [Guid] is fetched from the [PlaylistStore], if one is available.
 */
public class LibraryEntryProvider(
    private val bookLibrary: BookLibrary,
    private val playlistStore: ProviderSingleWrapper<Optional<PlaylistStore>>
) {
    /**
     * Fetch generic [LibraryEntry] instance - either a book or a playlist, or null if neither is found.
     */
    public fun libraryEntry(guid: Guid): LibraryEntry? {
        // A book with the same Guid wins over a playlist. If the store wrapper yields null or an
        // empty Optional, only books can be found.
        return bookLibrary.book(guid) ?: playlistStore.get()?.value?.playlist(guid)
    }
}
