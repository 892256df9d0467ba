/*
 * Builds the view model for adding to a playlist. Its item list starts with a single NewPlaylist
 * entry, labelled from a string resource, followed by one ExistingPlaylist entry per playlist in
 * input order. Each existing entry carries cover info from coverInfoProvider, and the caller's
 * state is passed through unchanged.
 */
package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

internal fun createViewModel(context: Context,
                             playlists: List<PlaylistResponse>,
                             coverInfoProvider: CoverInfoProvider,
                             state: AddToPlaylistViewModel.State
): AddToPlaylistViewModel {
    val items = mutableListOf<AddToPlaylistViewModel.Item>()

    val newPlaylistItem = AddToPlaylistViewModel.Item.NewPlaylist(
        context.getString(R.string.booklibraryui_new_playlist)
    )
    items += newPlaylistItem

    // An empty playlists list still yields a one-item list holding only the new-playlist entry.
    for (playlist in playlists) {
        val coverInfo = coverInfoProvider.coverInfoForLibraryEntry(playlist)
        val item = AddToPlaylistViewModel.Item.ExistingPlaylist(
            guid = playlist.guid,
            coverInfo = coverInfo,
            title = playlist.title
        )
        items += item
    }

    return AddToPlaylistViewModel(
        items = items,
        state = state
    )
}
