/*
 * Wraps the callback-based onWillOpenBook in a Single, so that a playlist goes through the same
 * opening-policy step as a book.
 */
package fi.selbenix.booklibraryui.extensions

import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.rxjava.Single

/**
 * The playlist becomes a Book with no list names, an empty author, not free, not a podcast and of
 * kind PLAYLIST. The Single succeeds with the policy that the callback hands back.
 */
internal fun BookOpening.onWillOpenPlaylist(
    playlist: PlaylistResponse,
    currentPolicy: BookOpeningPolicy
): Single<BookOpeningPolicy> = Single.create { emitter ->
    onWillOpenBook(
        Book(
            guid = playlist.guid,
            bookListNames = listOf(),
            title = playlist.title,
            author = "",
            isFree = false,
            isPodcast = false,
            kind = MediaKind.PLAYLIST
        ),
        currentPolicy,
    ) { policy ->
        emitter.onSuccess(policy)
    }
}
