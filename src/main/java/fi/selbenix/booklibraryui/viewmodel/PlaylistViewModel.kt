/*
 * Turns a playlist response into a view model list for display: one header item carrying the
 * title, cover and a derived download state, followed by a track item for each playlist track the
 * library can resolve. The resulting headerOffset lets callers map list positions back to playlist
 * positions, while State records whether the screen is editing and whether it is waiting.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

data class PlaylistViewModel(
    val items: List<PlaylistViewModelItem>,
    val state: State,
    val headerOffset: Int
) {

    fun getTitle(): String? {
        // Only a Header item's title is returned; if no item has the HEADER type, the result is
        // null.
        return items.firstOrNull { it.type == PlaylistViewModelItem.Type.HEADER }?.let { (it as? PlaylistViewModelItem.Header)?.title }
    }

    sealed class State {
        abstract val isWaiting: Boolean

        data class None(override val isWaiting: Boolean) : State()
        data class Editing(override val isWaiting: Boolean) : State()

        /**
         * Keeps the current subtype and replaces only isWaiting, so None stays None and Editing
         * stays Editing.
         */
        fun copyState(isWaiting: Boolean): State {
            return when (this) {
                is None -> copy(isWaiting = isWaiting)
                is Editing -> copy(isWaiting = isWaiting)
            }
        }
    }

    fun playlistIndexForViewModelIndex(viewModelIndex: Int): Int {
        // Position 0 holds the header and maps to -1; any other position has headerOffset
        // subtracted, so with an offset of 1, list position 3 maps to playlist index 2.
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

internal fun createViewModel(
    playlist: PlaylistResponse,
    bookLibrary: BookLibrary,
    coverInfoProvider: CoverInfoProvider,
    audiobookPlayer: AudiobookPlayer?,
    downloadState: PlaylistDownloadState?,
    state: PlaylistViewModel.State
): PlaylistViewModel {
    val newList = mutableListOf<PlaylistViewModelItem>()

    val loadingState = downloadState?.loadingState
    val headerDownloadState = if (loadingState != null) {
        // A zero or unknown total gives 0.0 instead of dividing by zero; 512 of 2048 bytes gives
        // 0.25, which becomes 25 percent.
        val fileDownloadPercentage = if (loadingState.totalExpectedByteLength > 0) {
            loadingState.totalBytesDownloaded.toDouble() / loadingState.totalExpectedByteLength
        } else {
            0.0
        }
        val downloadPercentage = (fileDownloadPercentage * 100.0).toInt()
        DownloadState.Downloading(downloadPercentage)
    } else if (downloadState?.diskState == Audiobook.DiskState.DOWNLOADED) {
        DownloadState.Downloaded
    } else {
        DownloadState.NotDownloaded
    }

    val viewModelHeader = PlaylistViewModelItem.Header(
        title = playlist.title,
        coverInfo = coverInfoProvider.coverInfoForLibraryEntry(playlist),
        downloadState = headerDownloadState
    )
    newList.add(viewModelHeader)

    // With no player the index is -1, which no track index can equal.
    val currentTrackIndex = audiobookPlayer?.currentTocEntryIndex ?: -1
    val playlistViewModelTracks = playlist.tracks
        .mapIndexed { index: Int, trackGuid: Guid ->

            val albumTrack = bookLibrary.albumTrack(trackGuid) ?: return@mapIndexed null
            val albumGuid = albumTrack.audioItem.guid ?: return@mapIndexed null
            val albumEntry = bookLibrary.book(albumTrack.albumGuid) ?: return@mapIndexed null

            val viewModelCover = coverInfoProvider.coverInfoForLibraryEntry(albumEntry)
            // A track counts as playing only when the player is on this playlist, at this index,
            // and actually playing.
            val playingTrack = index == currentTrackIndex &&
                audiobookPlayer?.guid == playlist.guid && audiobookPlayer.isPlaying()

            PlaylistViewModelItem.Track(
                title = albumTrack.audioItem.title,
                artist = albumTrack.audioItem.artist,
                coverInfo = viewModelCover,
                guid = albumGuid,
                index = index,
                isPlaying = playingTrack
            )
        }.filterNotNull()
    newList.addAll(playlistViewModelTracks)

    // An offset of 1 matches the single header item added first.
    return PlaylistViewModel(
        newList,
        state,
        1
    )
}
