/*
 * Keeps the audiobooks built for playlists in step with the server's playlists, and opens, plays
 * and downloads them. verifyLocalPlaylists, verifyPlaylists and editPlaylist go through
 * updateChanged, which rebuilds only audiobooks whose stored version differs from the playlist's
 * revision, and only when online. The private audiobook() fetches track metadata and creates or
 * updates the audiobook keyed by the playlist guid. openPlaylist first asks the host's
 * BookOpening, then builds the audiobook and its player. download toggles the audiobook's download
 * according to its current state.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.ItemMetadata
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.extensions.onWillOpenPlaylist
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single

/**
 * Plays and downloads playlists as audiobooks: a playlist's audiobook has the playlist's guid and
 * its tracks' metadata (fetched from the track metadata server); its version is the playlist's
 * revision, so a changed playlist updates its audiobook.
 */
class PlaylistsAudiobooksGateway(
    private val audiobookLibrary: AudiobookLibrary,
    private val trackMetadataNetworking: TrackMetadataNetworking,
    private val coverInfoProvider: CoverInfoProvider,
    private val lastAccessedStore: LastAccessedStore,
    private val bookOpening: BookOpening?,
    private val networkStateProvider: NetworkStateProvider
) {
    /** Updates the audiobooks of the stored playlists whose revision changed. */
    fun verifyLocalPlaylists(playlistsResponse: Map<Guid, PlaylistResponse>): Single<Unit> =
        updateChanged(playlistsResponse.values.toList())

    /** Deletes the audiobooks of playlists the server no longer has and updates changed ones. */
    fun verifyPlaylists(remoteVersion: List<PlaylistResponse>, localVersion: List<PlaylistResponse>): Single<Unit> {
        // Deletion runs at once, when this method is called, not when the returned Single is
        // subscribed. For example, local {A, B} and remote {B, C} deletes A's audiobook.
        val remoteIds = remoteVersion.map { it.guid }.toSet()
        localVersion.filter { it.guid !in remoteIds }.forEach { deleteAudiobook(it.guid) }
        // C has no audiobook yet, so updateChanged skips it; only B is rebuilt, and only if its
        // revision moved.
        return updateChanged(remoteVersion)
    }

    /**
     * Creating a playlist builds no audiobook; one is created the first time the playlist is
     * opened.
     */
    fun createPlaylist(playlistResponse: PlaylistResponse): Single<Unit> = Single.just(Unit)

    fun editPlaylist(playlistResponse: PlaylistResponse): Single<Unit> = updateChanged(listOf(playlistResponse))

    /**
     * fromCallable defers the deletion until subscription, unlike the deletions in
     * verifyPlaylists.
     */
    fun deletePlaylist(playlistId: Guid): Single<Unit> = Single.fromCallable { deleteAudiobook(playlistId) }

    fun deletePlaylists(playlistIds: List<Guid>): Single<Unit> = Single.fromCallable { playlistIds.forEach { deleteAudiobook(it) } }

    /** Opens the playlist in the player if the host allows it, creating its audiobook when needed. */
    fun openPlaylist(
        context: Context,
        playlistResponse: PlaylistResponse,
        playIfNotPlaying: Boolean,
        startPosition: Position?
    ): Single<PlaylistOpeningPolicy> {
        // Without a BookOpening host, opening is allowed.
        val policy = bookOpening?.onWillOpenPlaylist(playlistResponse, BookOpeningPolicy.ALLOW)
            ?: Single.just(BookOpeningPolicy.ALLOW)
        // Only a result equal to DENY fails the opening; any other value goes on to build the
        // audiobook.
        return policy.flatMap { allowed ->
            if (allowed == BookOpeningPolicy.DENY) {
                Single.just<PlaylistOpeningPolicy>(PlaylistOpeningPolicy.OpeningFailure)
            } else {
                audiobook(playlistResponse).map { audiobook ->
                    val player = audiobookLibrary.audiobookPlayer(audiobook, startPosition)
                    // The player is told to start only when asked and not already playing.
                    if (playIfNotPlaying && !player.isPlaying()) {
                        player.startPlayback()
                    }
                    // The access date is recorded only once the player exists.
                    lastAccessedStore.setLastAccessDate(playlistResponse.guid)
                    PlaylistOpeningPolicy.Success as PlaylistOpeningPolicy
                }.onErrorReturn {
                    Log.error { "Could not open playlist ${playlistResponse.guid}: $it" }
                    PlaylistOpeningPolicy.OpeningFailure
                }
            }
        }
    }

    fun existingPlayer(playlistId: Guid): AudiobookPlayer? {
        val audiobook = audiobookLibrary.audiobook(playlistId) ?: return null
        // A player is fetched only when the library reports one exists, so this lookup does not
        // ask for a new player.
        return if (audiobookLibrary.hasAudiobookPlayer(audiobook)) audiobookLibrary.audiobookPlayer(audiobook) else null
    }

    fun downloadState(playlistId: Guid): PlaylistDownloadState {
        val audiobook = audiobookLibrary.audiobook(playlistId)
        // A playlist without an audiobook gives null for both states.
        return PlaylistDownloadState(audiobook?.diskState, audiobook?.loadingState)
    }

    /**
     * Without an audiobook the stream completes at once. Events of an audiobook created later are
     * not seen through it.
     */
    internal fun audiobookEvents(playlistId: Guid): Observable<Audiobook.Event> =
        audiobookLibrary.audiobook(playlistId)?.events ?: Observable.empty()

    /** Starts, continues or stops the download of the playlist's audiobook. */
    fun download(playlistId: Guid, token: String?): DownloadStartResult {
        val audiobook = audiobookLibrary.audiobook(playlistId) ?: return DownloadStartResult.AudiobookNotFoundError
        // Order matters. A running download is stopped even when the disk is partial, so repeated
        // calls toggle: partial and loading gives Stopped, and partial and idle continues and
        // gives Started.
        return when {
            audiobook.loadingState != null -> {
                audiobook.stopLoading(false)
                DownloadStartResult.Stopped
            }
            audiobook.diskState == Audiobook.DiskState.DOWNLOADED -> DownloadStartResult.Downloaded
            audiobook.diskState == Audiobook.DiskState.PARTIALLY_DOWNLOADED -> {
                audiobook.continueDownload(token)
                DownloadStartResult.Started
            }
            else -> {
                audiobook.startDownload(token)
                DownloadStartResult.Started
            }
        }
    }

    private fun deleteAudiobook(playlistId: Guid) {
        audiobookLibrary.audiobook(playlistId)?.let { audiobookLibrary.deleteAudiobook(it) }
    }

    private fun updateChanged(playlists: List<PlaylistResponse>): Single<Unit> {
        // Changed means an audiobook exists with a non-null version different from the revision.
        // For example, version 3 with revision 4 is rebuilt, while a null version or a missing
        // audiobook is skipped.
        val changed = playlists.filter { playlist ->
            audiobookLibrary.audiobook(playlist.guid)?.let { it.version != null && it.version != playlist.revision } ?: false
        }
        // When offline or when nothing changed, the result succeeds without rebuilding anything.
        if (changed.isEmpty() || !networkStateProvider.isInternetConnectionAvailable) return Single.just(Unit)
        // The rebuilds run merged. The first error ends the merge and is logged, and Unit is
        // returned either way, so some audiobooks may be updated while others are not.
        return Single.merge(changed.map { audiobook(it) }).toList().map { }.onErrorReturn { Log.warn(it) }
    }

    /** The playlist's audiobook with the playlist's current tracks. */
    private fun audiobook(playlist: PlaylistResponse): Single<Audiobook> {
        val existing = audiobookLibrary.audiobook(playlist.guid)
        // A valid audiobook at the current revision is reused without a network call.
        if (existing != null && existing.version == playlist.revision && existing.isValid) {
            return Single.just(existing)
        }
        return trackMetadataNetworking.trackMetadata(playlist.tracks).map { audioItems ->
            val items = audioItems.mapNotNull { item ->
                val asset = item.audioAsset ?: return@mapNotNull null
                ItemMetadata(item.title, item.artist, item.guid, item.guid?.let { coverInfoProvider.coverInfoForTrack(it)?.url }, asset)
            }
            // An existing audiobook is reused even when invalid or stale; a new one is created
            // only when none exists.
            val audiobook = existing ?: audiobookLibrary.createAudiobook(playlist.guid)
                ?: throw IllegalStateException("Could not create the audiobook of playlist ${playlist.guid}")
            val coverUrl = playlist.coverImageUrl
            // A new audiobook, or one still in CREATED state, gets its metadata created rather
            // than updated.
            val done = if (existing != null && existing.diskState != Audiobook.DiskState.CREATED) {
                audiobook.updateMetadata(items, playlist.revision, playlist.name, "", coverUrl, true)
            } else {
                audiobook.createMetadata(items, playlist.revision, playlist.name, "", coverUrl, true)
            }
            // A false result becomes an error of this Single; openPlaylist turns that error into
            // OpeningFailure, and updateChanged logs it.
            if (!done) throw IllegalStateException("Could not set the tracks of playlist ${playlist.guid}")
            audiobook
        }
    }
}
