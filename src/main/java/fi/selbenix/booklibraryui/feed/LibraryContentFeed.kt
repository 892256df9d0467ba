/*
 * Builds the in-memory library feed from a JSON file. The shared parser reads the file, and books
 * are sorted in the chosen order. Optional albums and playlists default to empty lists, and album
 * tracks are indexed by their guid. Any failure is logged and turned into null rather than thrown.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.Gson
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.GsonProvider
import java.io.File

class LibraryContentFeed private constructor(
    internal val books: List<RemoteBook>,
    internal val bookLists: List<BookList>,
    internal val compositions: List<CompositionDescription>,
    internal val albums: List<RemoteBook>,
    internal val playlists: List<RemoteBook>,
    internal val albumTracks: Map<Guid, AlbumTrack>
) {

    /**
     * Concatenated once, on first access: books first in their sorted order, then albums and
     * playlists in feed order.
     */
    val allRemoteBooks: List<RemoteBook> by lazy {
        books + albums + playlists
    }

    companion object {

        private val gson: Gson = GsonProvider.defaultGson
        private val parser = LibraryContentFeedParser(gson)

        /**
         * Returns null on any exception, including a missing file or a feed without its required
         * lists.
         */
        internal fun parse(contentFeedFile: File, sorting: LibraryContentFeedSorting): LibraryContentFeed? {
            return try {
                val feed = parser.parse(contentFeedFile)

                val booksComparator = when (sorting) {
                    LibraryContentFeedSorting.ALPHABETICAL -> RemoteBookAlphabeticalComparator
                    LibraryContentFeedSorting.PUBLICATION_DATE -> RemoteBookPublicationDateComparator
                }
                LibraryContentFeed(
                    feed.data.books.sortedWith(booksComparator),
                    feed.data.bookLists,
                    feed.data.compositions,
                    feed.data.albums ?: emptyList(),
                    feed.data.playlists ?: emptyList(),
                    tracksFromAlbums(feed.data.albums ?: emptyList())
                )
            } catch (e: Exception) {
                Log.error(e)
                null
            }
        }

        /**
         * Maps each audio item's guid to that item and its album's guid. Albums without audio
         * items and items without a guid are skipped, and a guid repeated across albums keeps the
         * last album seen.
         */
        private fun tracksFromAlbums(albums: List<RemoteBook>): Map<Guid, AlbumTrack> =
            mutableMapOf<Guid, AlbumTrack>().apply {
                albums.forEach { book ->
                    val tracks = book.audioItems ?: return@forEach
                    tracks.forEach { track ->
                        val trackId = track.guid ?: return@forEach
                        set(trackId, AlbumTrack(track, book.guid))
                    }
                }
            }
    }
}
