/*
 * Clears all user state held locally and then tells library listeners, using the same provider
 * results as UserStateRefresher.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Optional

internal class UserStateReset(private val library: BookLibrary) : Function1<Array<Any>, Unit> {
	/**
	 * Expects the same order: index 0 ratings, 1 read books store, 2 playlist store.
	 */
	override fun invoke(results: Array<Any>) {
		@Suppress("UNCHECKED_CAST")
		val ratingsProviderOptional = results[0] as Optional<RatingsProvider>

		@Suppress("UNCHECKED_CAST")
		val readBooksListStoreOptional = results[1] as Optional<ReadBooksListStore>

		@Suppress("UNCHECKED_CAST")
		val playlistStoreOptional = results[2] as Optional<PlaylistStore>

		BookLibraryController.readingListController.clear()
		ratingsProviderOptional.value?.clearUserRatings()
		readBooksListStoreOptional.value?.clear()
		playlistStoreOptional.value?.clear()
		// Sent last, so listeners read the library only after every store has been cleared.
		BookLibraryHolder.notifyListenersOnLibraryUpdated(library)
	}
}
