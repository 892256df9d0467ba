/*
 * Opens the library item for a guid, choosing how to open it from the type of entry the provider
 * returns.
 */
package fi.selbenix.booklibraryui

import android.app.Activity

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.model.LibraryEntryProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

internal class LibraryEntryOpener(
	private val libraryEntryProvider: LibraryEntryProvider,
	private val activity: Activity,
) : Function1<Guid, Unit> {
	override fun invoke(guid: Guid) {
		val entry = libraryEntryProvider.libraryEntry(guid)
		// A book starts its audiobook intent when it has one; a playlist opens through the
		// playlist store. A null entry or any other type does nothing.
		if (entry is BookLibraryEntry) {
			val intent = entry.audiobookIntent(activity)
			if (intent != null) {
				activity.startActivity(intent)
			}
		} else if (entry is PlaylistResponse) {
			Provider.playlistStore.get()?.value?.openPlaylist(activity, guid, false)
		}
	}
}
