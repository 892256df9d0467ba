/*
 * Callback that removes cached metadata for the deleted library entries it was built with, once a
 * metadata provider is given to it.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider

internal class EntriesDeletedMetadataCleaner(private val deletedEntries: List<BookLibraryEntry>) :
	Function1<BookMetadataProvider, Unit> {
	override fun invoke(metadataProvider: BookMetadataProvider) {
		metadataProvider.removeCachedEntries(deletedEntries)
	}
}
