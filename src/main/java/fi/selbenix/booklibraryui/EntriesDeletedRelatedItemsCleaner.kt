/*
 * Callback that removes the deleted entries from the related items cache; an empty Optional means
 * no processor exists, so nothing happens.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Optional

internal class EntriesDeletedRelatedItemsCleaner(private val deletedEntries: List<BookLibraryEntry>) :
	Function1<Optional<RelatedItemsProcessor>, Unit> {
	override fun invoke(relatedItemsProcessorOptional: Optional<RelatedItemsProcessor>) {
		relatedItemsProcessorOptional.value?.removeCachedEntries(deletedEntries)
	}
}
