package fi.selbenix.booklibraryui

import fi.selbenix.common.Guid

/** Lets the host put a title and description over a book cover in the given kind of list. */
interface BookCoverOverlayProvider {
    enum class Type {
        BOOK_DETAILS,
        CATEGORY_LIST_ITEM,
        FEATURED_BOOK,
        FEATURED_BOOK_LIST_ITEM,
        FEATURED_PODCAST,
        LIBRARY_LIST_ITEM,
        PODCAST_LIST_ITEM,
        SEARCH_LIST_ITEM
    }

    data class Description(val title: String, val description: String)

    fun overlayForBookCover(guid: Guid, type: Type): Description?
}
