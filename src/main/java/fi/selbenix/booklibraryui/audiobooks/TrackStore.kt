package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Observable

/**
 * The audiobook tracks and albums on this device: their metadata (saved as JSON by the metadata
 * store), their download state (from the ExoPlayer download index and the offline track events)
 * and their downloads.
 */
class TrackStore internal constructor(
    private val metadataStore: TrackMetadataStore,
    private val trackStates: TrackStates,
    private val offlineTrackManager: OfflineTrackManager
) {
    private val tracks = mutableMapOf<Guid, Track>()
    private val albums = mutableMapOf<Guid, Album>()

    /** Emits the guid of a track whose state changed. */
    val trackStateChanged: Observable<Guid> get() = trackStates.stateChanged

    val allAlbums: List<Album> get() = synchronized(this) { albums.values.toList() }

    /** Reads the saved metadata and download states; not on the main thread. */
    fun load(): TrackLibraryMetadata {
        val metadata = metadataStore.load()
        synchronized(this) {
            tracks.putAll(metadata.tracks)
            albums.putAll(metadata.albums)
        }
        trackStates.loadStates(metadata.tracks.keys.toList())
        return metadata
    }

    fun track(guid: Guid): Track? = synchronized(this) { tracks[guid] }

    fun album(guid: Guid): Album? = synchronized(this) { albums[guid] }

    fun tracks(album: Album): List<Track> = album.trackGuids.mapNotNull { track(it) }

    fun state(trackGuid: Guid): TrackState = trackStates.state(trackGuid)

    fun setAlbum(album: Album): Album {
        synchronized(this) { albums[album.guid] = album }
        metadataStore.save(album)
        return album
    }

    fun setTracks(newTracks: List<Track>): List<Track> {
        synchronized(this) { newTracks.forEach { tracks[it.guid] = it } }
        metadataStore.save(newTracks)
        return newTracks
    }

    /** Starts downloading the tracks not yet on disk; false when all are there already. */
    fun downloadTracks(downloadId: String, trackGuids: List<Guid>, token: String?): Boolean {
        val toDownload = trackGuids
            .filter { state(it) !is TrackState.Downloaded }
            .mapNotNull { track(it) }
        offlineTrackManager.download(downloadId, toDownload, token)
        return toDownload.isNotEmpty()
    }

    fun progress(trackGuids: List<Guid>): CurrentValueObservable<DownloadProgress> = progress(this, trackGuids)

    fun cancelAlbumDownload(albumGuid: Guid) {
        offlineTrackManager.cancelDownload(albumGuid.toString())
    }

    /** Deletes the downloads and metadata of these tracks of the album. */
    fun delete(albumGuid: Guid, trackGuids: List<Guid>) {
        if (trackGuids.isEmpty()) return
        offlineTrackManager.delete(trackGuids)
        synchronized(this) { trackGuids.forEach { tracks.remove(it) } }
        metadataStore.deleteTracks(trackGuids)
    }

    /** Deletes the album with all its tracks. */
    fun deleteAlbum(albumGuid: Guid) {
        cancelAlbumDownload(albumGuid)
        val album = album(albumGuid)
        delete(albumGuid, album?.trackGuids ?: emptyList())
        synchronized(this) { albums.remove(albumGuid) }
        metadataStore.deleteAlbum(albumGuid)
    }
}
