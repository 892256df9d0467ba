/*
 * Keeps an in-memory map of playlists keyed by Guid and keeps it in step with the disk store, the
 * server and the audiobooks gateway. load fills the map from disk and then sets the
 * localPlaylistsLoaded flag, and the refresh, create, edit and delete chains all start from that
 * flag. Each of these chains runs in a fixed order: the network, then the gateway, then disk, and
 * only then the map, followed by an event on didUpdate. Their subscriptions are held in disposeBag
 * so that clear can cancel work still in flight. The audiobook service methods at the end forward
 * to the gateway.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.Context
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.common.Guid
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject
import fi.selbenix.rxjava.subjects.SingleSubject
import java.net.URL

class PlaylistStore(
    private val networking: PlaylistsNetworking,
    private val diskStore: PlaylistsDiskStore,
    private val audiobooksGateway: PlaylistsAudiobooksGateway
) {
    /**
     * load, refresh and clear replace the whole map, while create, edit and delete change single
     * entries in place.
     */
    private var playlists: MutableMap<Guid, PlaylistResponse> = mutableMapOf()
    private val didUpdateSubject = PublishSubject.create<Unit>()
    /**
     * load's doFinally sets this whether the disk read succeeds or fails, so a broken disk file
     * still lets the network operations proceed, starting from an empty map.
     */
    private val localPlaylistsLoaded = ProviderSingleWrapper<Boolean>()
    private val disposeBag = CompositeDisposable()

    val didUpdate: Observable<Unit>
        get() = didUpdateSubject

    fun updatePrefixUrl(prefixUrl: URL) {
        networking.updatePrefixUrl(prefixUrl)
    }

    /**
     * Nothing is returned and errors are swallowed, so callers learn about completion only through
     * the effect on localPlaylistsLoaded.
     */
    fun load() {
        diskStore.read()
            .flatMap { playlistsResponse ->
                audiobooksGateway.verifyLocalPlaylists(playlistsResponse)
                    .map { playlistsResponse }
            }
            .doFinally { localPlaylistsLoaded.set(true) }
            .subscribeBy(
                onError = { }
            ) { playlistsResponse ->
                this.playlists = playlistsResponse.toMutableMap()
            }
    }

    fun playlist(guid: Guid): PlaylistResponse? {
        return playlists[guid]
    }

    fun allPlaylists(): List<PlaylistResponse> {
        return playlists.values.toList()
    }

    //region Network updating
    fun refresh(forceFullRefresh: Boolean = false): Single<Unit> {
        // refresh subscribes to its chain right away rather than when the caller subscribes, so
        // this subject passes the result on to whoever subscribes later.
        val promise = SingleSubject.create<Unit>()
        localPlaylistsLoaded
            .single
            .flatMap { networking.allPlaylists(forceFullRefresh = forceFullRefresh) }
            .flatMap { playlistsOptional ->
                val playlistsResponse = playlistsOptional.value ?: return@flatMap Single.just(playlistsOptional)
                audiobooksGateway.verifyPlaylists(
                    remoteVersion = playlistsResponse.playlists,
                    localVersion = playlists.values.toList()
                ).map { playlistsOptional }
            }
            .flatMap { playlists ->
                val playlistsResponse = playlists.value
                // The map that the disk save returns becomes the complete new state. It is not
                // merged with the old map.
                if (playlistsResponse != null) {
                    diskStore.save(playlistsResponse)
                } else {
                    Single.just(this.playlists)
                }
            }
            .flatMap { changedPlaylists ->
                val difference = this.playlists.keys.minus(changedPlaylists.keys)
                if (difference.isNotEmpty()) {
                    // The zip finishes only after every delete has succeeded, and then passes the
                    // new map on unchanged. The emptiness check keeps an empty list of deletes out
                    // of it.
                    Single.zip(
                        difference.map { diskStore.delete(it) }
                    ) { changedPlaylists }
                } else {
                    Single.just(changedPlaylists)
                }
            }
            .subscribeInBag(onError = { promise.onError(it) }) { changedPlaylists ->
                playlists = changedPlaylists.toMutableMap()
                // The map is swapped and listeners are notified only after the disk writes and
                // deletes have succeeded.
                didUpdateSubject.onNext(Unit)
                promise.onSuccess(Unit)
            }
        return promise
    }

    fun createPlaylist(
        edit: PlaylistEdit
    ): Single<PlaylistResponse> {
        // Nothing runs until the caller subscribes. The inner chain sits in disposeBag, so clear()
        // can cancel it before the emitter receives a result.
        return Single.create { emitter ->
            localPlaylistsLoaded
                .single
                .flatMap { networking.createPlaylist(edit) }
                .flatMap { playlistResponse ->
                    audiobooksGateway.createPlaylist(
                        playlistResponse = playlistResponse
                    ).map { playlistResponse }
                }
                .flatMap { playlistResponse -> diskStore.save(playlistResponse) }
                .map { playlistResponse ->
                    playlists[playlistResponse.guid] = playlistResponse
                    // The map changes only after the gateway and the disk save have succeeded, so
                    // a failure leaves memory untouched.
                    didUpdateSubject.onNext(Unit)
                    playlistResponse
                }
                .subscribeInBag(onError = emitter::onError, onSuccess = emitter::onSuccess)
        }
    }

    fun editPlaylist(
        playlistId: Guid,
        edit: PlaylistEdit
    ): Single<PlaylistResponse> {
        return Single.create { emitter ->
            localPlaylistsLoaded
                .single
                .flatMap {
                    // An edit rejected with HTTP 400 triggers a forced full refresh followed by
                    // one more attempt.
                    editPlaylistWithRetry(
                        playlistId = playlistId,
                        edit = edit
                    )
                }
                .flatMap { playlistResponse ->
                    audiobooksGateway.editPlaylist(
                        playlistResponse = playlistResponse
                    ).map { playlistResponse }
                }
                .flatMap { playlistResponse -> diskStore.save(playlistResponse) }
                .map { playlistResponse ->
                    playlists[playlistResponse.guid] = playlistResponse
                    // As with create, listeners hear about the change only once it is stored on
                    // disk.
                    didUpdateSubject.onNext(Unit)
                    playlistResponse
                }
                .subscribeInBag(onError = emitter::onError, onSuccess = emitter::onSuccess)
        }
    }

    fun deletePlaylist(playlistId: Guid): Single<Unit> {
        // The order is server, then gateway, then disk, then memory. A failure at any step stops
        // the later steps, so the playlist stays in memory.
        return Single.create { emitter ->
            localPlaylistsLoaded
                .single
                .flatMap { networking.deletePlaylist(playlistId) }
                .flatMap { audiobooksGateway.deletePlaylist(playlistId) }
                .flatMap { diskStore.delete(playlistId) }
                .map { playlists.remove(playlistId) }
                .map { didUpdateSubject.onNext(Unit) }
                .subscribeInBag(onError = emitter::onError, onSuccess = emitter::onSuccess)
        }
    }

    fun clear() {
        // The keys are read before the map is replaced below. The result of this gateway call is
        // not waited for.
        audiobooksGateway.deletePlaylists(playlistIds = playlists.keys.toList())
            .subscribeBy(onSuccess = { })
        // Clear playlists
        playlists = mutableMapOf()
        // Cancelling the chains still in flight stops them from writing old data back into the map
        // after it has been emptied.
        disposeBag.clear()
        diskStore.clear()
        networking.clearEtag()
        didUpdateSubject.onNext(Unit)
    }

    /**
     * Tracks a subscription in disposeBag and removes it once it terminates, so the bag does not
     * grow with finished work.
     */
    private fun <T : Any> Single<T>.subscribeInBag(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
        var subscription: Disposable? = null
        // If the Single finishes synchronously, doFinally runs while subscription is still null,
        // so nothing is deleted at that point.
        val disposable = doFinally { subscription?.let { disposeBag.delete(it) } }
            .subscribeBy(onError = onError, onSuccess = onSuccess)
        subscription = disposable
        disposeBag.add(disposable)
        // This handles that synchronous case by removing the already-finished disposable just
        // after it is added.
        if (disposable.isDisposed) disposeBag.delete(disposable)
    }

    private fun editPlaylistWithRetry(
        playlistId: Guid,
        edit: PlaylistEdit,
        allowRetry: Boolean = true,
    ): Single<PlaylistResponse> {
        // allowRetry is false on the recursive call, so there are at most two edit attempts and
        // one refresh.
        return Single.create { emitter: SingleEmitter<PlaylistResponse> ->
            networking.editPlaylist(
                playlistId = playlistId,
                edit = edit
            ).subscribeBy(
                onError = { error ->
                    if (
                        allowRetry &&
                        error is TokenProviderDownload.UnknownException &&
                        error.httpStatusCode == 400
                    ) {
                        // The retry waits for the refresh to succeed, and a refresh error fails
                        // the edit.
                        refresh(forceFullRefresh = true).subscribeBy(
                            onError = emitter::onError,
                            onSuccess = {
                                // Try editing again after full refresh
                                editPlaylistWithRetry(
                                    playlistId = playlistId,
                                    edit = edit,
                                    allowRetry = false
                                ).subscribeBy(
                                    onError = emitter::onError,
                                    onSuccess = emitter::onSuccess
                                )
                            }
                        )
                    } else {
                        // By default pass every other error onwards
                        emitter.onError(error)
                    }
                },
                onSuccess = emitter::onSuccess
            )
        }
    }

    /* Audiobook services */

    fun openPlaylist(context: Context, playlistId: Guid, playIfNotPlaying: Boolean, position: Position? = null): Single<PlaylistOpeningPolicy> {
        // Only the in-memory map is consulted, so a playlist that has not been loaded or refreshed
        // yet gives OpeningFailure.
        val playlist = playlist(playlistId)
        if (playlist == null) {
            return Single.just(PlaylistOpeningPolicy.OpeningFailure)
        }
        return audiobooksGateway.openPlaylist(
            context = context,
            playlistResponse = playlist,
            playIfNotPlaying = playIfNotPlaying,
            startPosition = position
        )
    }

    fun existingPlayer(playlistId: Guid): AudiobookPlayer? {
        return audiobooksGateway.existingPlayer(playlistId)
    }

    fun downloadState(playlistId: Guid): PlaylistDownloadState {
        return audiobooksGateway.downloadState(playlistId)
    }

    fun audiobookEvents(playlistId: Guid): Observable<Audiobook.Event> {
        return audiobooksGateway.audiobookEvents(playlistId)
    }

    /**
     * The token is passed to the gateway unchanged, and it may be null.
     */
    fun download(playlistId: Guid, token: String?): DownloadStartResult {
        return audiobooksGateway.download(playlistId, token)
    }
}
