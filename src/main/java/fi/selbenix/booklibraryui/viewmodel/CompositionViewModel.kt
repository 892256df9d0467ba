/*
 * Flattens a composition into an ordered list of display items, and each Item's init derives its
 * Type from which fields are set. fromLibrary walks members in order and adds an optional header
 * first. It emits an inline title plus one item per book, a link item, one list item per
 * recommendation, or a single item built by itemFromMember. A running position counter numbers
 * consecutive link items and the books of an inline list, and other added members reset it. The
 * name-based overload looks the composition up and supplies no recommendations.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.extensions.bookList
import fi.selbenix.booklibraryui.extensions.hexToArgbInt
import fi.selbenix.booklibraryui.feed.CompositionDescription
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.recommendations.RecommendationsResult
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.net.URL

data class CompositionViewModel(
    val composition: CompositionDescription,
    val items: List<Item>
) {

    data class Item(
        val title: String? = null,
        val bookListTitle: String? = null,
        val description: String? = null,
        val imageUrl: URL? = null,
        val color: Int? = null,
        val textColor: Int? = null,
        val bookList: List<BookLibraryEntry>? = null,
        val book: BookLibraryEntry? = null,
        val style: CompositionMember.Style? = null,
        val linkIcon: String? = null,
        val inlineListPosition: Int? = null,
        private val isPodcastItemEnabled: Boolean? = null,
        private val isHeader: Boolean? = null
    ) {

        /**
         * Set once in init, where the order of checks matters: a style wins over everything, then
         * a book, podcast, feature, header, and finally LIST.
         */
        val type: Type

        /**
         * This is declared above init because initializers run in declaration order; below init it
         * would still be false when type is chosen. It is true only for a non-empty list whose
         * entries are all marked as podcasts, so null or empty lists never become PODCAST.
         */
        private val allEntriesArePodcasts: Boolean =
            bookList?.takeUnless { it.isEmpty() }?.all { it.remoteBook.extraMetadata?.isPodcast == true } ?: false

        init {
            type = if (style != null) {
                when (style) {
                    CompositionMember.Style.HORIZONTAL -> Type.LIST
                    // A LINK member without a list name, such as a bare section title, renders as
                    // TITLE.
                    CompositionMember.Style.LINK -> if (bookListTitle.isNullOrBlank()) Type.TITLE else Type.LINK
                    CompositionMember.Style.INLINE -> if (!title.isNullOrBlank()) Type.TITLE else Type.INLINE_BOOK
                }
            } else if (book != null) {
                Type.FEATURE_BOOK
            } else if (isPodcastItemEnabled == true && allEntriesArePodcasts) {
                Type.PODCAST
            } else if (!description.isNullOrBlank() || imageUrl != null) {
                Type.FEATURE
            } else if (isHeader == true) {
                Type.HEADER
            } else {
                Type.LIST
            }
        }

        /**
         * Both titles must be non-blank and differ, so a title "A" with a list title "A" gives
         * false.
         */
        val hasBothTitles = !title.isNullOrBlank() && !bookListTitle.isNullOrBlank() && title != bookListTitle

        enum class Type {
            FEATURE_BOOK,
            FEATURE,
            PODCAST,
            LIST,
            LINK,
            TITLE,
            INLINE_BOOK,
            HEADER
        }
    }

    companion object {
        fun fromLibrary(
            bookLibrary: BookLibrary,
            composition: CompositionDescription,
            recommendations: Map<CompositionMember, RecommendationsResult?>?,
            isPodcastItemEnabled: Boolean,
            addHeaderItem: Boolean
        ): CompositionViewModel {
            val items = mutableListOf<Item>()

            if (addHeaderItem) {
                items += Item(isHeader = true)
            }

            // Running position of inline and link items, reset by other added members
            var position = 0
            for (member in composition.members) {
                var membersToAdd = mutableListOf<Item>()

                // When the inline list is not found, nothing is added and position is left as it
                // was. Otherwise the title item comes first, then books numbered 0 to n-1.
                if (member.style == CompositionMember.Style.INLINE) {
                    bookLibrary.bookList(member.bookListName)?.let { inlineList ->
                        position = 0
                        items += Item(
                            title = member.title,
                            style = member.style
                        )

                        // map is used only for its side effect of appending items.
                        inlineList.map {
                            items += Item(
                                book = it,
                                style = member.style,
                                inlineListPosition = position
                            )
                            position ++
                        }
                    }
                    continue
                }

                // Three consecutive link members with list names get positions 0, 1 and 2. A link
                // without a list name adds a title item and restarts the count at 0.
                if (member.style == CompositionMember.Style.LINK) {
                    position = if (member.bookListName.isNullOrBlank()) {
                        items += Item(
                            title = member.title,
                            style = member.style
                        )
                        0
                    } else {
                        items += Item(
                            title = member.title,
                            bookListTitle = member.bookListName,
                            style = member.style,
                            inlineListPosition = position
                        )
                        position + 1
                    }
                    continue
                }

                // When the result or its list is null, nothing is added but position is still
                // reset. Book guids the library does not know are dropped by mapNotNull, so a list
                // can end up empty.
                if (member.hasRecommendations) {
                    val recommendationsResult = recommendations?.get(member)
                    if (recommendationsResult?.recommendations != null) {
                        membersToAdd =
                            recommendationsResult.recommendations.map {
                                Item(
                                    bookListTitle = it.title,
                                    bookList = it.recommendations.mapNotNull { bookGuid ->
                                        bookLibrary.book(bookGuid)
                                    }
                                )
                            }.toMutableList()
                    }
                    items += membersToAdd
                    position = 0
                } else {
                    val item = itemFromMember(
                        member,
                        bookLibrary,
                        isPodcastItemEnabled
                    )
                    // When itemFromMember returns null, nothing is added and position keeps
                    // counting.
                    if (item != null) {
                        items += item
                        position = 0
                    }
                }
            }

            return CompositionViewModel(composition = composition, items = items)
        }

        /**
         * Returns null when there is no composition model or no composition matches the name.
         * Because recommendations is null, recommendation members add no items.
         */
        fun fromLibrary(bookLibrary: BookLibrary, name: String?, isPodcastItemEnabled: Boolean, addHeaderItem: Boolean): CompositionViewModel? {
            val composition = bookLibrary.compositionModel?.compositions?.find { it.name == name } ?: return null
            return fromLibrary(bookLibrary = bookLibrary, composition = composition, recommendations = null, isPodcastItemEnabled = isPodcastItemEnabled, addHeaderItem = addHeaderItem)
        }
    }
}

/**
 * bookId takes precedence over playlistId. The result is null only when neither an id nor a named
 * list exists; an id whose book is missing still yields an item with a null book.
 */
private fun itemFromMember(
    member: CompositionMember,
    bookLibrary: BookLibrary,
    isPodcastItemEnabled: Boolean,
): CompositionViewModel.Item? {
    val entryId = member.bookId ?: member.playlistId
    val entryList = bookLibrary.bookList(member.bookListName)

    if (entryId == null && entryList == null) {
        return null
    }

    val bookEntry = entryId?.let { bookLibrary.book(it) }

    // Horizontal rows show the member title as the list heading, while other styles show the list
    // name.
    val bookListTitle =
        if (member.style == CompositionMember.Style.HORIZONTAL) {
            member.title
        } else {
            member.bookListName
        }

    val description = if (bookEntry == null) {
        member.description
    } else {
        // The book's own description is used when the member's description yields nothing through
        // ifNotNullOrBlank.
        member.description.ifNotNullOrBlank() ?: bookEntry.remoteBook.description
    }

    val color = member.color?.hexToArgbInt
    // textColor goes through ifNotNullOrBlank before conversion, while color is converted
    // directly.
    val textColor = member.textColor.ifNotNullOrBlank()?.hexToArgbInt

    // isHeader and inlineListPosition stay null, so the type depends on style, book, podcast flag
    // and description or image.
    return CompositionViewModel.Item(
        title = member.title,
        bookListTitle = bookListTitle,
        description = description,
        imageUrl = member.imageUrl,
        color = color,
        textColor = textColor,
        bookList = entryList,
        book = bookEntry,
        style = member.style,
        linkIcon = member.linkIcon,
        isPodcastItemEnabled = isPodcastItemEnabled
    )
}
