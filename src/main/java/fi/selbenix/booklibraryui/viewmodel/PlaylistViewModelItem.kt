package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.common.Guid

/**
 * Playlist items can either be a header (holding the title, cover and download state),
 * or a track in the playlist.
 */
sealed class PlaylistViewModelItem {
    /**
     * getTitle finds headers by this value, so a Header must keep its default HEADER type.
     */
    abstract val type: Type

    data class Header(
        val title: String,
        val coverInfo: CoverInfo,
        val downloadState: DownloadState,
        override val type: Type = Type.HEADER
    ) : PlaylistViewModelItem()

    data class Track(
        val title: String?,
        val artist: String?,
        val coverInfo: CoverInfo,
        val guid: Guid,
        val index: Int,
        val isPlaying: Boolean,
        override val type: Type = Type.TRACK
    ) : PlaylistViewModelItem()

    enum class Type {
        HEADER,
        TRACK,
    }
}
