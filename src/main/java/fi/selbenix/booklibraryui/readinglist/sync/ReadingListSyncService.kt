/*
 * Keeps a local reading list built from the last list confirmed by the server plus the pending
 * edits held in the event store, and sends those edits to the backend. On construction it reads
 * the saved server list, merges it with all stored edits and marks the local list as loaded;
 * refresh work is handed to that loaded flag, and it then reads edits, recomputes the local list
 * and sends the edits over the network. A successful response replaces the saved server list,
 * drops the sent edits and recomputes the list. The shared cancel token lets clear stop pending
 * callbacks from applying their results.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.ReadingListDidUpdateListener
import fi.selbenix.booklibraryui.readinglist.ReadingListStore
import fi.selbenix.common.Log
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy

/**
 * The [ReadingList] data models, sync with backend
 *
 * ReadingListSyncService: The component that syncs local / remote to backend, handle:
 * - Load local reading list from disk
 * - Load latest edits from Database
 * - Sync Database state (edits) to backend
 * - After sync, store latest reading list to local disk, trigger didUpdate callback
 */
class ReadingListSyncService(
    private val networking: ReadingListSyncNetworking,
    private val serverDiskStore: ReadingListSyncServerDiskStore,
    private val eventStore: ReadingListEventStore,
    readingListHost: ReadingListHost
) : ReadingListStore {

    /**
     * The list exposed through readingList. It is null until the first merge and again after
     * clear.
     */
    private var localReadingList: ReadingList? = null
    /**
     * Base list for every merge, taken from disk at start and from each successful response.
     */
    private var serverReadingList: ReadingList? = null

    override val readingListHost: ReadingListHost = readingListHost

    private val listeners = mutableSetOf<ReadingListDidUpdateListener>()

    /**
     * Set to true by every merge, including merges that change nothing; refresh passes its work to
     * this wrapper's get.
     */
    private val localReadingListLoaded = ProviderSingleWrapper<Boolean>()
    /**
     * Each refresh replaces this with a new wrapper and clear sets it to true; callbacks go on
     * only while get() returns null.
     */
    private var cancelToken: ProviderSingleWrapper<Boolean>? = null

    init {
        // Start from the last reading list stored from the server
        this.serverDiskStore.read().subscribe { optional ->
            this.serverReadingList = optional.value
            // This merge uses every stored edit, because the one-argument overload asks the store
            // with null.
            this.computeLocalReadingListAndNotify(optional.value)
        }
    }

    override val readingList: ReadingList?
        get() = localReadingList

    override fun addListener(listener: ReadingListDidUpdateListener) {
        this.listeners.add(listener)
    }

    override fun removeListener(listener: ReadingListDidUpdateListener) {
        this.listeners.remove(listener)
    }

    override fun update(readingList: ReadingList, previousReadingList: ReadingList?) {
        val newReadingList = readingList
        // A null previous list counts as empty, so every guid in the new list becomes an ACTIVE
        // edit.
        val oldReadingList = previousReadingList ?: ReadingList(emptyList())
        // For example, old [a, b] and new [b, c] give c as ACTIVE here and a as REMOVED below.
        val added = (newReadingList.bookGuids - oldReadingList.bookGuids).map {
            ReadingListEdit(
                it,
                ReadingListEdit.NewState.ACTIVE
            )
        }
        val removed = (oldReadingList.bookGuids - newReadingList.bookGuids).map {
            ReadingListEdit(
                it,
                ReadingListEdit.NewState.REMOVED
            )
        }

        val edits = added + removed
        val identifiedEdits = edits.map { IdentifiedReadingListEdit(it) }
        refresh(identifiedEdits)
    }

    override fun refresh() {
        refresh(null)
    }

    private fun refresh(edits: List<IdentifiedReadingListEdit>?) {
        this.cancelToken = ProviderSingleWrapper()
        this.localReadingListLoaded.get { this.performRefresh(edits) }
    }

    private fun performRefresh(edits: List<IdentifiedReadingListEdit>?) {
        // The store's returned list, not the edits passed in, is what gets merged and sent.
        this.eventStore.allEdits(edits).subscribe(
            { newEdits: List<IdentifiedReadingListEdit> ->
                if (this.cancelToken?.get() == null) {
                    this.computeLocalReadingListAndNotify(this.serverReadingList, newEdits)
                    this.performNetworkingUpdate(newEdits)
                }
            }
        )
    }

    override fun clear() {
        // Cancel comes first, so callbacks still in flight see the token and skip their work.
        // Listeners are not notified of the cleared list.
        this.cancelToken?.set(true)
        this.serverDiskStore.save(ReadingList(emptyList()))
        this.eventStore.clear()
        this.serverReadingList = null
        this.localReadingList = null
    }

    private fun performNetworkingUpdate(identifiedEdits: List<IdentifiedReadingListEdit>) {
        this.networking.update(identifiedEdits).subscribeBy(
            onError = { Log.warn("Could not update reading list: $it") },
            onSuccess = { response: ReadingListResponse ->
                val cancelToken = this.cancelToken
                this.cancelToken = null
                if (cancelToken?.get() == null) {
                    Log.debug { "Reading list updated" }
                    val readingList = response.readingList
                    this.serverReadingList = readingList
                    this.serverDiskStore.save(readingList)
                    // Only the edits that were sent are removed, so edits stored during the
                    // request stay pending for the next merge.
                    this.eventStore.removeEdits(identifiedEdits)
                    this.computeLocalReadingListAndNotify(readingList)
                } else {
                    // A clear that happened while the request ran wins: the response is dropped
                    // and the stores are wiped again.
                    this.clear()
                }
            }
        )
    }

    private fun computeLocalReadingListAndNotify(readingList: ReadingList?) {
        this.eventStore.allEdits(null).subscribe(
            { newEdits: List<IdentifiedReadingListEdit> ->
                this.computeLocalReadingListAndNotify(readingList, newEdits)
            }
        )
    }

    private fun computeLocalReadingListAndNotify(
        readingList: ReadingList?,
        edits: List<IdentifiedReadingListEdit>?
    ) {
        val newItems = mergeReadingListEdits(edits, readingList)
        val newReadingList = ReadingList(newItems)
        val newBookGuids = newItems.map { it.guid }

        // figure if there is change
        val oldReadingList = this.localReadingList
        // When there was no previous local list, this always counts as a change.
        val changed = newBookGuids != oldReadingList?.bookGuids
        this.localReadingList = newReadingList
        this.localReadingListLoaded.set(true)

        if (changed) {
            this.notifyListeners(newReadingList, oldReadingList)
        }
    }

    private fun notifyListeners(
        readingList: ReadingList,
        previousReadingList: ReadingList?
    ) {
        // Iterates over a copy, so a listener can add or remove listeners during onUpdate.
        this.listeners.toSet().forEach {
            it.onUpdate(readingList, previousReadingList, true)
        }
    }
}

/**
 * Example: server items g1 and g2, an ACTIVE edit for g3 and a REMOVED edit for g1 give g2, g3. A
 * removal beats an activation of the same guid. distinctBy keeps the server's item over an edit's
 * item, and a null list or null items yields empty even when there are edits.
 */
fun mergeReadingListEdits(
    edits: List<IdentifiedReadingListEdit>?,
    readingList: ReadingList?
): List<ReadingListItem> {
    val recentActive: List<ReadingListItem> = edits
        ?.filter { it.edit.newState == ReadingListEdit.NewState.ACTIVE }
        ?.map {
            ReadingListItem(it.edit.contentGuid, changedAt = it.edit.changedAt)
        } ?: emptyList()
    val recentRemoved = edits
        ?.filter { it.edit.newState == ReadingListEdit.NewState.REMOVED }
        ?.map { it.edit.contentGuid } ?: emptyList()
    return readingList
        ?.items
        ?.let { it + recentActive }
        ?.filter { !recentRemoved.contains(it.guid) }
        ?.distinctBy { it.guid }
        ?.sortedBy { it.guid.toString() } ?: emptyList()
}
