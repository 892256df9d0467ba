/*
 * Keeps a read-books reading list in sync from two sources: a server copy, loaded first from disk
 * and later from network responses, and a local copy built by merging pending edits onto it.
 * Completion toggles become ACTIVE or REMOVED edits that refresh passes through the event store,
 * merges locally and sends to the server. A successful response replaces the server copy, saves it
 * to disk and drops the sent edits. Refreshes wait until the first local computation has filled
 * the completion map, and clear() cancels an in-flight refresh through a shared token.
 */
package fi.selbenix.booklibraryui.readbookslist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.readinglist.sync.IdentifiedReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEdit
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.mergeReadingListEdits
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class ReadBooksListStore(
    private val networking: ReadingListSyncNetworking,
    private val serverDiskStore: ReadingListSyncServerDiskStore,
    private val eventStore: ReadingListEventStore,
) {
    /**
     * A fresh unset token marks a live refresh, clear sets it to true, and a successful network
     * reply resets the field to null.
     */
    private var cancelToken: ProviderSingleWrapper<Boolean>? = null
    private var localReadBooksList: ReadingList? = null

    /**
     * Last list read from disk or returned by the server, without local edits applied.
     */
    internal var serverReadBooksList: ReadingList? = null
        private set

    private val didChangeSubject = PublishSubject.create<Unit>()
    val didChange: Observable<Unit>
        get() = didChangeSubject

    /**
     * Rebuilt from localReadBooksList on each recompute; a guid missing from it reads as not
     * completed.
     */
    private var completedBooks = mutableMapOf<Guid, Boolean>()
    /**
     * Refresh waits on this, so edits are only diffed and merged after the first local list
     * exists.
     */
    private val localBookCompletionsLoaded = ProviderSingleWrapper<Boolean>()

    fun isCompleted(guid: Guid) = completedBooks[guid] ?: false

    /**
     * With local list [A, B], setCompleted(C, true) yields only an ACTIVE edit for C, while
     * setCompleted(A, false) yields only a REMOVED edit for A.
     */
    fun setCompleted(guid: Guid, isCompleted: Boolean) {
        val readBooksGuids = localReadBooksList?.bookGuids?.toList() ?: emptyList()
        completedBooks[guid] = isCompleted

        val completions = completedBooks.filterValues { it }.keys.toList()

        val updates = (completions - readBooksGuids).map {
            ReadingListEdit(it, ReadingListEdit.NewState.ACTIVE)
        } + (readBooksGuids - completions.toSet()).map {
            ReadingListEdit(it, ReadingListEdit.NewState.REMOVED)
        }
        refresh(updates.map(::IdentifiedReadingListEdit))
    }

    init {
        // Seeds the server copy from disk and computes the first local list, which also releases
        // any waiting refresh.
        serverDiskStore.read().subscribe { optional ->
            serverReadBooksList = optional.value
            computeLocalReadBooksListAndNotify(serverReadBooksList)
        }
    }

    fun refresh() {
        refresh(null)
    }

    fun clear() {
        // Marks the running refresh as canceled, so a later network success calls clear again
        // instead of saving the response.
        cancelToken?.set(true)

        serverDiskStore.save(ReadingList(listOf()))
        eventStore.clear()

        serverReadBooksList = null
        localReadBooksList = null
    }

    /**
     * Each call replaces the token, so clear can only cancel the newest refresh.
     */
    private fun refresh(edits: List<IdentifiedReadingListEdit>?) {
        cancelToken = ProviderSingleWrapper()
        localBookCompletionsLoaded.get {
            performRefresh(edits)
        }
    }

    private fun performRefresh(edits: List<IdentifiedReadingListEdit>?) {
        eventStore.allEdits(edits).subscribe { identifiedEdits ->
            if (cancelToken?.get() == null) {
                computeLocalReadBooksListAndNotify(serverReadBooksList, identifiedEdits)
                performNetworkingUpdate(identifiedEdits)
            }
        }
    }

    private fun performNetworkingUpdate(identifiedEdits: List<IdentifiedReadingListEdit>) {

        networking.update(identifiedEdits).subscribeBy(
            onError = {
                Log.warn("Could not update reading list: $it")
            },
            onSuccess = {
                val wasCanceled = cancelToken?.get()
                cancelToken = null
                if (wasCanceled == null) {
                    Log.debug { "Reading list updated" }
                    val list = it.readingList
                    serverReadBooksList = list
                    serverDiskStore.save(list)
                    eventStore.removeEdits(identifiedEdits)
                    computeLocalReadBooksListAndNotify(list)
                } else {
                    clear()
                }
            }
        )
    }

    private fun computeLocalReadBooksListAndNotify(
        readingList: ReadingList?,
    ) {
        eventStore.allEdits(null).subscribe(
            { edits -> computeLocalReadBooksListAndNotify(readingList, edits) }
        )
    }

    private fun computeLocalReadBooksListAndNotify(
        readBooksList: ReadingList?,
        edits: List<IdentifiedReadingListEdit>,
    ) {
        val items = mergeReadingListEdits(edits, readBooksList)

        val readingList = ReadingList(items)
        // Compares guid order with the previous local list; a null previous list counts as
        // changed, so the first computation always notifies.
        val didListChange = items.map { it.guid } != localReadBooksList?.bookGuids

        localReadBooksList = readingList
        // Replaces any toggles written by setCompleted since the last merge.
        completedBooks = readingList.bookGuids.associateWith { true }.toMutableMap()
        localBookCompletionsLoaded.set(true)

        if (didListChange) {
            didChangeSubject.onNext(Unit)
        }
    }
}
