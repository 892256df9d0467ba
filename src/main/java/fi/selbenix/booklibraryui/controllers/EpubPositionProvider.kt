/*
 * Turns position sync state into a change signal for EPUB reading positions. It also forwards
 * latest-position lookups to the sync service, keyed by the guid's uuid.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.books.SyncedReadingPositionProvider
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class EpubPositionProvider(private val syncService: PositionSyncService) : SyncedReadingPositionProvider {
    /**
     * Emits only when the list of server positions that have an EPUB part changes; missing server
     * state counts as an empty list.
     */
    override val updatedObservable: Observable<Unit> = syncService.stateObservable
        .map { state -> state.serverState?.contentPositions?.positions?.filter { it.position.epub != null } ?: listOf() }
        .distinctUntilChanged()
        // Deliver on the UI executor, after the current update has been handled
        .delay(1, TimeUnit.MILLISECONDS, Schedulers.from(ExecutorPool.uiExecutor))
        .map { }

    override fun latestReadingPositionOnOtherDevice(guid: Guid): PositionMarker? {
        // A guid without a uuid yields null without querying the service.
        return guid.uuid?.let { syncService.latestReadingPositionOnOtherDevice(it) }
    }

    override fun latestReadingPositionOnThisDevice(guid: Guid): PositionMarker? {
        return guid.uuid?.let { syncService.latestReadingPositionOnThisDevice(it) }
    }
}
