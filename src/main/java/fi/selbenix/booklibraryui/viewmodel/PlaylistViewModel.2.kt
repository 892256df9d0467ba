package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.playlists.PlaylistDownloadState
import fi.selbenix.booklibraryui.playlists.PlaylistResponse
import fi.selbenix.common.Guid

internal fun createViewModel(
    playlist: PlaylistResponse,
    bookLibrary: BookLibrary,
    coverInfoProvider: CoverInfoProvider,
    audiobookPlayer: AudiobookPlayer?,
    downloadState: PlaylistDownloadState?,
    state: PlaylistViewModel.State
): PlaylistViewModel {
    val newList = mutableListOf<PlaylistViewModelItem>()

    // An active download takes priority over disk state. Example: 512 of 2048 bytes gives 0.25,
    // shown as 25 percent.
    val loadingState = downloadState?.loadingState
    val headerDownloadState = if (loadingState != null) {
        val fileDownloadPercentage = loadingState.totalBytesDownloaded.toDouble() /
            loadingState.totalExpectedByteLength
        val downloadPercentage = (fileDownloadPercentage * 100.0).toInt()
        DownloadState.Downloading(downloadPercentage)
    } else if (downloadState?.diskState == Audiobook.DiskState.DOWNLOADED) {
        DownloadState.Downloaded
    } else {
        DownloadState.NotDownloaded
    }

    val viewModelHeader = PlaylistViewModelItem.Header(
        title = playlist.getTitle(),
        coverInfo = coverInfoProvider.coverInfoForLibraryEntry(playlist),
        downloadState = headerDownloadState
    )
    newList.add(viewModelHeader)

    // -1 when there is no player, so no track index can match it.
    val currentTrackIndex = audiobookPlayer?.currentTocEntryIndex ?: -1
    val playlistViewModelTracks = playlist.getTracks()
        .mapIndexed { index: Int, trackGuid: Guid ->

            val albumTrack = bookLibrary.albumTrack(trackGuid) ?: return@mapIndexed null
            val albumGuid = albumTrack.audioItem.guid ?: return@mapIndexed null
            val albumEntry = bookLibrary.book(albumTrack.albumGuid) ?: return@mapIndexed null

            val viewModelCover = coverInfoProvider.coverInfoForLibraryEntry(albumEntry)
            // The track is marked playing only if the player holds this same playlist and is
            // actually playing.
            val playingTrack = index == currentTrackIndex &&
                audiobookPlayer?.guid == playlist.guid && audiobookPlayer.isPlaying

            PlaylistViewModelItem.Track(
                title = albumTrack.audioItem.title,
                subtitle = albumTrack.audioItem.artist,
                coverInfo = viewModelCover,
                trackGuid = albumGuid,
                globalPlaylistTrackIndex = index,
                isPlaying = playingTrack
            )
        }.filterNotNull()
    newList.addAll(playlistViewModelTracks)

    // The header is always the first item, followed by the tracks in playlist order.
    return PlaylistViewModel(
        newList,
        state,
        1
    )
}
