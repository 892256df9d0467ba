/*
 * Turns one playlist's audiobook events into two simpler download events, and starts downloads
 * with a freshly requested token. Construction subscribes to the store's events right away, and
 * handleEvent republishes the events it recognises on events. Callers must call dispose to end
 * that subscription. downloadState is read from the store on every access and is not cached.
 */
package fi.selbenix.booklibraryui.playlists

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.audiobooks.Audiobook
import fi.selbenix.common.Guid
import fi.selbenix.common.extensions.token
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * An auxiliary class to centralize data management and subscription for a single playlist's download state.
 */
public class PlaylistDownloadManager(
    private val playlistStore: PlaylistStore,
    private val playlistId: Guid
) {
    public val events: Observable<Event>
    private val eventPublisher: PublishSubject<Event> = PublishSubject.create()
    private var eventDisposable: Disposable? = null
    private val tokenProvider: TokenProvider = Provider.tokenProvider

    public val downloadState: PlaylistDownloadState
        get() = playlistStore.downloadState(playlistId)

    /**
     * Adds a listener to the playlist's download state changes.
     */
    init {
        this.events = eventPublisher
        // If the store returns null for this playlist, no subscription is made and events never
        // emits.
        this.eventDisposable = playlistStore.audiobookEvents(playlistId)?.subscribeBy {
            this.handleEvent(it)
        }
    }

    /**
     * Toggles playlist download state on/off depending on current state.
     */
    public fun toggleDownload(): Single<DownloadStartResult> {
        // A token is requested first, and the download starts only when the token arrives. The
        // Single's result is whatever the store's download call returns for that token.
        return tokenProvider.token(TokenProvider.RequestReason.NoToken(playlistId.uuid), TokenProvider.TokenRequestTrigger.PLAYLISTS)
            .map {
                playlistStore.download(playlistId, it.value)
            }
    }

    /**
     * Removes the event listener from the playlist's download state.
     */
    public fun dispose() {
        this.eventDisposable?.dispose()
    }

    private fun handleEvent(event: Audiobook.Event) {
        // Any event not listed here is ignored and emits nothing on events.
        when {
            event == Audiobook.Event.DiskStateChanged ||
            event == Audiobook.Event.LoadingStateChanged ||
            event == Audiobook.Event.LoadingStopped ||
            event == Audiobook.Event.LoadingSucceeded ||
            event == Audiobook.Event.PresentationStateChanged -> {
                eventPublisher.onNext(Event.DownloadStateChanged)
            }
            // This case is matched by type rather than equality, so every LoadingFailed instance
            // becomes DownloadError, whatever it carries.
            event is Audiobook.Event.LoadingFailed -> {
                eventPublisher.onNext(Event.DownloadError)
            }
        }
    }

    sealed class Event {
        public object DownloadStateChanged : Event()

        public object DownloadError : Event()
    }
}
