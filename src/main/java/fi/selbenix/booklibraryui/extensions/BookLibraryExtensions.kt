/*
 * Builds the Book that the opening flow uses from a library entry, either directly or by first
 * resolving a Guid, and resolves a named book list into its entries.
 */
package fi.selbenix.booklibraryui.extensions

import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid

fun BookLibrary.bookForOpening(libraryEntry: BookLibraryEntry): Book {
    val lists = bookListMemberships(libraryEntry)
    return Book(
        libraryEntry.guid,
        lists,
        libraryEntry.remoteBook.title,
        libraryEntry.remoteBook.authorOrArtist ?: "",
        libraryEntry.remoteBook.isFreelyAvailable,
        libraryEntry.remoteBook.extraMetadata?.isPodcast ?: false,
        libraryEntry.kind
    )
}

fun BookLibrary.bookForOpening(guid: Guid): Book? {
    return book(guid)?.let {
        bookForOpening(it)
    }
}

fun BookLibrary.bookList(name: String?): List<BookLibraryEntry>? {
    if (name == null) {
        return null
    }
    // Returns null when there is no composition model or no list with that name; guids that book()
    // cannot resolve are dropped from the result.
    return compositionModel?.bookLists
        ?.find { it.name == name }
        ?.books
        ?.mapNotNull { book(it) }
}
