/*
 * Builds, for each requested filter, the list of library entries that match it, drawn from the
 * reading-list books plus all playlists. apply gathers and sorts that combined list once, hands it
 * to applyFilter for every filter, and zips the resulting Singles back into filter/result pairs.
 * Most filters are plain predicates wrapped in Single.just; CURRENTLY_READING waits for reading
 * positions from the book library, and DOWNLOADED reads either the reading list or everything on
 * disk, depending on the constructor flag.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.BookProgress
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.unsafeCast
import fi.selbenix.rxjava.Single

/**
 * When readBooksListStore is null, COMPLETED matches nothing and CURRENTLY_READING yields an empty
 * list.
 */
class LibraryFilterController(
    private val readingListController: ReadingListController,
    private val lastAccessedStore: LastAccessedStore,
    private val readBooksListStore: ReadBooksListStore?,
    private val shouldGiveAllDownloadedBooks: Boolean
) {

    fun apply(filters: List<Filter>,
              bookLibrary: BookLibrary,
              playlistStore: PlaylistStore?): Single<List<Pair<Filter, List<LibraryEntry>>>> {

        // TODO: instead of getting all of the reading list and playlists ahead of time,
        // all of the reading list entries and all of the playlists can be queried individually.
        val readingListGuids = readingListController.guids ?: emptyList()
        // Guids that the library cannot resolve to a book are silently dropped.
        val readingListBooks = readingListGuids.mapNotNull { bookLibrary.book(it) }
        // Without a playlist store, only reading-list books take part in filtering.
        val playlists = playlistStore?.allPlaylists() ?: emptyList()
        // Sorted by title first, then most recently accessed (or changed, for playlists) first
        val readingListAndPlaylists = (readingListBooks + playlists)
            .sortedBy { it.title }
            .sortedByDescending { entry -> lastAccessedStore.lastAccessDate(entry.guid) ?: (entry as? PlaylistResponse)?.changedAt }

        // Results come back in the same order as filters, so the index in the zip function pairs
        // each result with the filter that produced it.
        return Single.zip(filters.map { filter ->
            applyFilter(filter, readingListAndPlaylists, bookLibrary, playlistStore)
        }) { filterResults ->
            (filterResults.mapIndexed { index: Int, any: Any ->
                filters[index] to any.unsafeCast<List<LibraryEntry>>()
            }) as List<Pair<Filter, List<LibraryEntry>>>
        }
    }

    private fun applyFilter(filter: Filter,
                            readingListEntries: List<LibraryEntry>,
                            bookLibrary: BookLibrary,
                            playlistStore: PlaylistStore?): Single<List<LibraryEntry>> {

        // Every branch filters the same pre-sorted list, except DOWNLOADED with the flag set, so
        // the title/recency order carries through to each result.
        return when (filter) {
            Filter.ALL ->
                Single.just(readingListEntries)
            Filter.PLAYLISTS ->
                Single.just(readingListEntries.filter { it.kind == MediaKind.PLAYLIST })
            Filter.PODCASTS ->
                Single.just(readingListEntries.filter { it.isPodcast })
            Filter.EBOOKS ->
                Single.just(readingListEntries.filter {
                    // An entry counts as an ebook if either the EPUB or the EDITION type is
                    // available.
                    isBookTypeAvailable(BookType.EPUB, it) ||
                    isBookTypeAvailable(BookType.EDITION, it)
                })
            Filter.AUDIOBOOKS ->
                Single.just(readingListEntries.filter {
                    it.hasAudiobook && isBookTypeAvailable(BookType.AUDIOBOOK, it)
                })
            Filter.MUSIC ->
                Single.just(readingListEntries.filter { it.kind == MediaKind.ALBUM })
            Filter.CURRENTLY_READING ->
                currentlyReadingBooks(
                    bookLibrary = bookLibrary,
                    books = readingListEntries)
            Filter.COMPLETED ->
                Single.just(readingListEntries.filter { readBooksListStore?.isCompleted(it.guid) == true })
            // With shouldGiveAllDownloadedBooks set, the reading list is ignored and every fully
            // downloaded entry on disk is returned, in the library's own order.
            Filter.DOWNLOADED ->
                Single.just(
                    if (shouldGiveAllDownloadedBooks)
                        bookLibrary.entriesOnDisk.filter { it.isAnythingFullyDownloaded }
                    else
                        readingListEntries.filter {
                            when (it) {
                                is BookLibraryEntry -> it.isAnythingFullyDownloaded
                                is PlaylistResponse -> {
                                    // A playlist counts only when the store reports it DOWNLOADED;
                                    // a missing store or state yields false.
                                    val downloadState = playlistStore?.downloadState(it.guid)
                                    downloadState?.diskState == Audiobook.DiskState.DOWNLOADED
                                }
                                // TODO: We could support podcasts here as well
                                else -> false
                            }
                        }
                )
        }
    }

    private fun currentlyReadingBooks(bookLibrary: BookLibrary,
                                      books: List<LibraryEntry>): Single<List<LibraryEntry>> {

        return readBooksListStore?.let {
            // The Single emits only when bookLibrary.positions invokes its callback, and then
            // exactly once with the filtered list.
            Single.create { emitter ->
                bookLibrary.positions(books.map { it.guid }) { epubPositions, audiobookPositions ->
                    emitter.onSuccess(books.filter { entry ->
                        val bookPosition = epubPositions[entry.guid]
                        // Either position may be missing for an entry; combinedProgress receives
                        // the null as-is.
                        val audiobookPosition = audiobookPositions[entry.guid]
                        val isCompleted = readBooksListStore.isCompleted(entry.guid)
                        val progress = BookProgress.combinedProgress(bookPosition, audiobookPosition, isCompleted)
                        // An entry is kept when its combined ebook, audiobook and completion
                        // progress counts as currently reading.
                        BookProgress.isCurrentlyReading(progress)
                    })
                }
            }
        } ?: run {
            // Reached only when there is no read-books store.
            Single.just(emptyList())
        }
    }

}
