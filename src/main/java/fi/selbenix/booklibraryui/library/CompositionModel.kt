/*
 * Groups feed book lists with composition descriptions into one value that is compared by its
 * contents.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.feed.BookList
import fi.selbenix.booklibraryui.feed.CompositionDescription

data class CompositionModel(
    val bookLists: List<BookList>,
    val compositions: List<CompositionDescription>
)
