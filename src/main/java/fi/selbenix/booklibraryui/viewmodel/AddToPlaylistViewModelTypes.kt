package fi.selbenix.booklibraryui.viewmodel

import android.content.Context
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

/** The rows of the add-to-playlist view: a new playlist first, then the existing playlists. */
internal data class AddToPlaylistViewModel(
    val items: List<Item>,
    val state: State
) {
    sealed class Item {
        abstract val title: String

        data class NewPlaylist(override val title: String) : Item()
        data class ExistingPlaylist(val guid: Guid, val coverInfo: CoverInfo, override val title: String) : Item()
    }

    enum class State {
        NONE,
        WAITING
    }

    companion object {
        fun create(context: Context, playlists: List<PlaylistResponse>, coverInfoProvider: CoverInfoProvider, state: State) =
            createViewModel(context, playlists, coverInfoProvider, state)
    }
}

/** The download state shown in a playlist's header; progress in percent. */
sealed class DownloadState {
    object NotDownloaded : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
    object Downloaded : DownloadState()
}
