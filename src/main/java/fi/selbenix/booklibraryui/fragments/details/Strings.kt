/*
 * Picks the text shown in the detail view. In BOOK mode it uses the book's title, author and
 * description, and adds the review description and article id only when their flags are set. In
 * any other mode it uses the track that matches the guid, with the book title in second place; if
 * no track matches, that track's strings are null.
 */
package fi.selbenix.booklibraryui.fragments.details

import fi.selbenix.booklibraryui.fragments.BookDetailsFragment
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.common.Guid

internal fun detailViewStrings(
    viewMode: BookDetailsFragment.ViewMode,
    libraryEntry: BookLibraryEntry,
    metadata: BookMetadata?,
    trackGuid: Guid?
) = if (viewMode == BookDetailsFragment.ViewMode.BOOK) {
    DetailStrings(
        libraryEntry.remoteBook.title,
        libraryEntry.remoteBook.authorOrArtist,
        metadata?.description,
        metadata?.extraMetadata?.takeIf { it.hasReview }?.bookreviewDescription,
        metadata?.extraMetadata?.takeIf { it.hasArticleId }?.articleId,
    )
} else {
    val item = metadata?.audioItems?.firstOrNull { trackGuid == it.guid }
    DetailStrings(
        item?.title,
        libraryEntry.remoteBook.title,
        item?.artist,
        null,
        null,
    )
}
