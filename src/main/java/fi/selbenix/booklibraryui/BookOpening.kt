package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.Book

/**
 * The host's hooks around opening a book: it may change the policy before the book opens
 * (callback) and hears when it was opened.
 */
interface BookOpening {
    fun onWillOpenBook(book: Book, currentPolicy: BookOpeningPolicy, callback: (BookOpeningPolicy) -> Unit)
    fun onDidOpenBook(book: Book, mediaType: BookType)
}

/** Used when the host gives no BookOpening: keeps the policy as it is. */
class BookOpeningImpl : BookOpening {
    override fun onWillOpenBook(book: Book, currentPolicy: BookOpeningPolicy, callback: (BookOpeningPolicy) -> Unit) {
        callback(currentPolicy)
    }

    override fun onDidOpenBook(book: Book, mediaType: BookType) = Unit
}
