/*
 * Builds the library filter controller from the reading list, the last-accessed store and the
 * optional read books list store, then publishes it through Provider.
 */
package fi.selbenix.booklibraryui

import android.content.Context

import fi.selbenix.booklibraryui.controllers.LibraryFilterController
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Optional

/**
 * Builds the [LibraryFilterController] once the read books list store is available.
 */
internal class LibraryFilterControllerInstaller(
	private val context: Context,
	private val readingListController: ReadingListController,
	private val lastAccessedStore: LastAccessedStore,
) : Function1<Optional<ReadBooksListStore>, Unit> {
	/**
	 * An empty Optional passes a null read books store to the controller rather than skipping the
	 * install.
	 */
	override fun invoke(optionalReadBooksListStore: Optional<ReadBooksListStore>) {
		// A resource flag decides whether downloads outside the reading list appear in the
		// downloaded tab.
		val showNonReadingListDownloadsInDownloadedTab = context.resources
			.getBoolean(R.bool.booklibraryui_show_non_reading_list_downloads_in_downloaded_tab)
		Provider.libraryFilterController.set(
			LibraryFilterController(
				readingListController,
				lastAccessedStore,
				optionalReadBooksListStore.value,
				showNonReadingListDownloadsInDownloadedTab,
			)
		)
	}
}
