/*
 * Refreshes all remote user state once the ratings, read books and playlist providers have
 * resolved, then updates the library after ratings load.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Optional

import nl.komponents.kovenant.ui.successUi

internal class UserStateRefresher(private val library: BookLibrary) : Function1<Array<Any>, Unit> {
	/**
	 * Results are read by position: index 0 is ratings, 1 is the read books store, 2 is the
	 * playlist store. The generic casts are unchecked, so a wrong order shows up only when a value
	 * is used.
	 */
	override fun invoke(results: Array<Any>) {
		@Suppress("UNCHECKED_CAST")
		val ratingsProviderOptional = results[0] as Optional<RatingsProvider>

		@Suppress("UNCHECKED_CAST")
		val readBooksListStoreOptional = results[1] as Optional<ReadBooksListStore>

		@Suppress("UNCHECKED_CAST")
		val playlistStoreOptional = results[2] as Optional<PlaylistStore>

		// The reading list refreshes even when every Optional is empty.
		BookLibraryController.readingListController.refreshRemoteReadingList()

		readBooksListStoreOptional.value?.refresh()

		playlistStoreOptional.value?.refresh()

		val ratingsPromise = ratingsProviderOptional.value?.refresh()

		// The library step runs on the UI thread after the ratings refresh succeeds, and only when
		// a ratings provider exists.
		ratingsPromise?.successUi(RefreshUserStateSuccess(library))
	}
}
