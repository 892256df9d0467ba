package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid

/** The tracks and albums stored on disk. */
data class TrackLibraryMetadata(val tracks: Map<Guid, Track>, val albums: Map<Guid, Album>)

/** How a track is saved on disk (JSON). */
internal data class TrackMetadata(val track: Track)

/** How an album is saved on disk (JSON). */
internal data class AlbumMetadata(val album: Album)
