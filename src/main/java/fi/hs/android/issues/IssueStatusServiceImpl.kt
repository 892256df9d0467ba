/*
 * Tracks each issue's download state by id in two maps: an in-memory map of passing states and a
 * stored map of loaded issues with their last access time. A lookup prefers the memory entry,
 * otherwise reports Completed if the id is in the loaded map and NotLoaded if not;
 * statusObservable joins both maps, so observers see changes to either. The setters replace whole
 * maps instead of mutating them, under the instance lock, and every change to the loaded map is
 * written back as JSON through LoadedStorage.
 */
package fi.hs.android.issues

import com.squareup.moshi.Types
import fi.hs.android.common.api.issue.IssueStatus
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.database.MoshiObservableStorage
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * The download state of issues. Loading, opening and readable states live in memory; the loaded
 * issues are kept in [loadedStorage] with the time each was last accessed, so they stay loaded
 * over restarts.
 */
data class IssueStatusServiceImpl(
    private val loadedStorage: LoadedStorage,
    private val issueCreator: IssueCreator,
) : IssueStatusService {

    /**
     * The loaded issues by id, read from and written through to the storage.
     */
    class LoadedStorage(private val storage: MoshiObservableStorage) {
        /**
         * Adapter for the whole map, so all loaded issues are stored as one JSON value under a
         * single key.
         */
        private val adapter = storage.moshi.adapter<Map<String, LoadedData>>(
            Types.newParameterizedType(Map::class.java, String::class.java, LoadedData::class.java)
        )

        val observable: MutableObservable<Map<String, LoadedData>> by lazy {
            var stored: Map<String, LoadedData> = emptyMap()
            storage.storage.get(KEY) { json ->
                stored = json?.let {
                    // Unreadable JSON is logged and treated like an absent value, giving an empty
                    // map instead of a failure.
                    try {
                        adapter.fromJson(it)
                    } catch (e: Exception) {
                        logger.warn(e) { "Stored loaded issues could not be read" }
                        null
                    }
                } ?: emptyMap()
            }
            mutableObservable(stored).also { observable ->
                observable.onChange { storage.storage.set(KEY, adapter.toJson(it)) }
            }
        }

        private companion object {
            const val KEY = "loaded"
        }
    }

    private val memoryObservable: MutableObservable<Map<String, IssueStatus>> = mutableObservable(emptyMap())
    /**
     * Delegating to the observable means each assignment notifies statusObservable subscribers.
     */
    private var memory by memoryObservable
    private val loadedObservable get() = loadedStorage.observable
    private var loaded: Map<String, LoadedData>
        get() = loadedObservable.value
        set(value) {
            loadedObservable.value = value
        }

    private fun statusOf(id: String, memory: Map<String, IssueStatus>, loaded: Map<String, LoadedData>): IssueStatus =
        memory[id] ?: if (id in loaded) IssueStatus.Loaded.Completed else IssueStatus.NotLoaded

    override fun status(id: String): IssueStatus = statusOf(id, memory, loaded)

    override fun statusObservable(id: String): Observable<IssueStatus> =
        memoryObservable.join(loadedObservable) { memory, loaded -> statusOf(id, memory, loaded) }

    @Synchronized
    override fun setNotLoaded(id: String) {
        // Removing both entries makes the status fall back to NotLoaded.
        memory = memory - id
        loaded = loaded - id
    }

    @Synchronized
    override fun setOpening(id: String) {
        memory = memory + (id to IssueStatus.Opening)
        // Only an issue already in the loaded map has its access time bumped, which moves it to
        // the front of allLoadedOrderedByAccessedDescending.
        loaded[id]?.let { loaded = loaded + (id to it.copy(accessed = System.currentTimeMillis())) }
    }

    @Synchronized
    override fun setLoaded(issue: Issue) {
        // Writing the loaded entry before dropping the memory entry means observers see the memory
        // state, then Completed, never NotLoaded in between.
        loaded = loaded + (issue.id to LoadedData(issue.toRaw(), System.currentTimeMillis()))
        memory = memory - issue.id
    }

    @Synchronized
    override fun setReadable(issue: Issue) {
        memory = memory + (issue.id to IssueStatus.Loaded.Readable)
    }

    @Synchronized
    override fun setProgress(issue: Issue, progress: Float) {
        memory = memory + (issue.id to IssueStatus.Loading(progress))
    }

    @Synchronized
    override fun clearOpening(issue: Issue) {
        // Only an Opening entry is removed; a different state set meanwhile, such as Loading,
        // stays.
        if (memory[issue.id] == IssueStatus.Opening) memory = memory - issue.id
    }

    @Synchronized
    override fun removeAllLoadingAndLoaded() {
        // Readable and Completed entries count as Loaded here and are dropped too; Opening entries
        // stay.
        memory = memory.filterValues { it !is IssueStatus.Loading && it !is IssueStatus.Loaded }
        loaded = emptyMap()
    }

    @Synchronized
    override fun removeAllLoading() {
        memory = memory.filterValues { it !is IssueStatus.Loading }
    }

    override fun allLoadedOrderedByAccessedDescending(): List<Issue> =
        issueCreator.create(loaded.values.sortedByDescending { it.accessed }.map { it.issue }).value

    /**
     * The loaded issues grouped by their paper (product), newest first.
     */
    override fun loadedByLaneObservable(): Observable<Map<String, List<Issue>>> =
        loadedObservable.flatMap { loaded -> issueCreator.create(loaded.values.map { it.issue }) }
            .map { issues -> issues.sortedByDescending { it.startDate }.groupBy { it.product } }
}
