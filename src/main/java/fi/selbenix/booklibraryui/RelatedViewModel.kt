/*
 * Holds the ordered, titled groups of library books shown as related content.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibraryEntry

data class RelatedViewModel(
    val items: List<Item>,
) {
    data class Item(
        val displayName: String,
        val books: List<BookLibraryEntry>,
    )
}
