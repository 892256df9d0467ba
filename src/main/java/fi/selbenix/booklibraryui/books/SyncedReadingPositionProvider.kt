// Stand-in for the epub reader SDK's synced position hook (the reader is not in the tree).
package fi.selbenix.booklibraryui.books

import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Observable

interface SyncedReadingPositionProvider {
    val updatedObservable: Observable<Unit>
    fun latestReadingPositionOnOtherDevice(guid: Guid): PositionMarker?
    fun latestReadingPositionOnThisDevice(guid: Guid): PositionMarker?
}
