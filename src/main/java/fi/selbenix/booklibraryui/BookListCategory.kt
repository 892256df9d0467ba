/*
 * Holds a titled list of book entries, optionally marked as a search view, with no icon.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibraryEntry

data class BookListCategory(
    override val title: String,
    val bookList: List<BookLibraryEntry>,
    val isSearchView: Boolean = false,
) : CategoryDescription() {
    override val iconIdentifier: String? = null
}
