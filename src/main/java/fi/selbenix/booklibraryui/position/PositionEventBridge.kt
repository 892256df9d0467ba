package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

/**
 * Turns the library's reading and listening position events into two observables for the
 * position sync (a book's guid with its newest position).
 */
class PositionEventBridge(private val bookLibrary: BookLibrary) {
    data class GuidPosition<T>(val guid: Guid, val position: T)

    private val epubSubject = PublishSubject.create<GuidPosition<PositionMarker>>()
    private val audioSubject = PublishSubject.create<GuidPosition<Position>>()

    val epubObservable: Observable<GuidPosition<PositionMarker>> = epubSubject
    val audioObservable: Observable<GuidPosition<Position>> = audioSubject

    // A paused or stopped player reports where it is; that position is synced.
    private val playerListener = object : PlayerEventListener {
        override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
            if (state == PlayerEventListener.State.PLAYING) return
            bookLibrary.positions(audiobookPlayer.guid) { _, position ->
                position?.let { audioSubject.onNext(GuidPosition(audiobookPlayer.guid, it)) }
            }
        }
    }

    init {
        bookLibrary.addAudiobookPlayerEventListener(playerListener)
    }

    /** Called by the reader when the reading position of a book changes. */
    fun onReadingPositionChanged(guid: Guid, marker: PositionMarker) {
        epubSubject.onNext(GuidPosition(guid, marker))
    }

    fun onDestroy() {
        bookLibrary.removeAudiobookPlayerEventListener(playerListener)
        epubSubject.onComplete()
        audioSubject.onComplete()
    }
}
