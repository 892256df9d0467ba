/*
 * Turns reading and listening position events into commands for a reducer store, and answers
 * position queries from the store's current state. Epub and audio events from the event bridge
 * become update commands only when their guid yields a content uuid. The other public methods each
 * send one fixed command and leave the work to the store. Lookups read store.currentValue
 * synchronously, so they reflect only commands the store has already applied. onDestroy disposes
 * both subscriptions and then shuts the bridge down.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.net.URL
import java.util.UUID

class PositionSyncService(
    private val eventBridge: PositionEventBridge,
    private val store: ReducerStore<PositionSyncState, PositionSyncCommand>,
    val updateUrl: (URL) -> Unit,
) {
    private val disposables = CompositeDisposable()
    /**
     * Only the new state of each emitted store value is exposed, so subscribers never see whatever
     * else the store emits.
     */
    val stateObservable: Observable<PositionSyncState> = store.valueObservable.map { it.new }

    init {
        // Events whose guid gives no uuid are dropped silently, with no command sent.
        eventBridge.epubObservable.subscribeBy { bpos ->
            bpos.guid.uuid?.let { contentId ->
                store.send(
                    UpdateWithEpubPosition(
                        contentId,
                        EpubPosition.fromPositionMarker(bpos.position),
                    ),
                )
            }
        }.disposeIn(disposables)

        eventBridge.audioObservable.subscribeBy { bpos ->
            bpos.guid.uuid?.let { contentId ->
                store.send(
                    UpdateWithAudioPosition(
                        contentId,
                        AudioPosition.fromPosition(bpos.position),
                    ),
                )
            }
        }.disposeIn(disposables)
    }

    /**
     * Subscriptions are disposed before the bridge is destroyed, so no bridge event can reach the
     * store during shutdown.
     */
    fun onDestroy() {
        disposables.dispose()
        eventBridge.onDestroy()
    }

    fun start() {
        store.send(RegisterUser)
    }

    fun refresh() {
        store.send(ReadFromServer)
    }

    fun uploadPositions() {
        store.send(UploadPositions)
    }

    fun clearUserState() { store.send(ClearUserState) }

    fun latestAudioPositionOnOtherDevice(contentId: UUID): Position? =
        store.currentValue.latestAudioPositionOnOtherDevice(contentId)

    fun latestAudioPositionOnThisDevice(contentId: UUID): Position? =
        store.currentValue.latestAudioPositionOnThisDevice(contentId)

    fun latestReadingPositionOnOtherDevice(contentId: UUID): PositionMarker? =
        store.currentValue.latestReadingPositionOnOtherDevice(contentId)

    fun latestReadingPositionOnThisDevice(contentId: UUID): PositionMarker? =
        store.currentValue.latestReadingPositionOnThisDevice(contentId)
}
