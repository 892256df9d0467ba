package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

data class PlaylistViewModel(
    val items: List<PlaylistViewModelItem>,
    val state: State,
    val headerOffset: Int
) {

    fun getTitle(): String? {
        // Null when no item has type HEADER, or when that item isn't a Header.
        return items.firstOrNull { it.type == PlaylistViewModelItem.Type.HEADER }?.let { (it as? PlaylistViewModelItem.Header)?.title }
    }

    sealed class State {
        abstract val isWaiting: Boolean

        data class None(override val isWaiting: Boolean) : State()
        data class Editing(override val isWaiting: Boolean) : State()

        /**
         * Keeps the variant, None or Editing, and changes only isWaiting.
         */
        fun copyState(isWaiting: Boolean): State {
            return when (this) {
                is None -> copy(isWaiting = isWaiting)
                is Editing -> copy(isWaiting = isWaiting)
            }
        }
    }

    fun playlistIndexForViewModelIndex(viewModelIndex: Int): Int {
        // Index 0 is the header row and maps to -1; other indices shift by headerOffset, e.g. with
        // headerOffset 1, item 3 is playlist index 2.
        return if (viewModelIndex < 1) -1 else viewModelIndex - headerOffset
    }

    companion object {
        fun create(
            playlist: PlaylistResponse,
            bookLibrary: BookLibrary,
            coverInfoProvider: CoverInfoProvider,
            audiobookPlayer: AudiobookPlayer?,
            downloadState: PlaylistDownloadState?,
            state: State
        ): PlaylistViewModel? {
            return createViewModel(playlist, bookLibrary, coverInfoProvider, audiobookPlayer, downloadState, state)
        }
    }
}
