/*
 * Process-wide store for the parsed library feed. configure must run first, since the other calls
 * use its lateinit executors, file and sorting. Each load parses on the background executor. Then,
 * on the main executor, it stores the result, completes the initial-load Single once and calls
 * every listener.
 */
package fi.selbenix.booklibraryui.feed

import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executor

object LibraryContentFeedHolder {

    private lateinit var mainExecutor: Executor
    private lateinit var backgroundExecutor: Executor
    private lateinit var contentFeedFile: File
    private lateinit var sorting: LibraryContentFeedSorting
    private var _libraryContentFeed: LibraryContentFeed? = null
    private val listeners = mutableSetOf<(LibraryContentFeed?) -> Unit>()
    private val initialLoadCompletedSubject = SingleSubject.create<Unit>()

    val hasLibraryContentFeed: Boolean
        get() = _libraryContentFeed != null

    /**
     * Throws until a load has produced a feed, so check hasLibraryContentFeed first.
     */
    internal val libraryContentFeed: LibraryContentFeed
        get() = _libraryContentFeed ?: throw IllegalStateException("app content feed not set")

    val initialLoadCompleted: Single<Unit> = initialLoadCompletedSubject

    fun configure(
        libraryContentFeedFile: File,
        sorting: LibraryContentFeedSorting,
        mainExecutor: Executor,
        backgroundExecutor: Executor
    ) {
        this.contentFeedFile = libraryContentFeedFile
        this.sorting = sorting
        this.mainExecutor = mainExecutor
        this.backgroundExecutor = backgroundExecutor

        updateLibraryContentFeedAndNotify(libraryContentFeedFile)
    }

    fun libraryContentFeedUpdated() {
        updateLibraryContentFeedAndNotify(contentFeedFile)
    }

    private fun updateLibraryContentFeedAndNotify(libraryContentFeedFile: File) {
        backgroundExecutor.execute {
            val feed = if (libraryContentFeedFile.exists()) {
                LibraryContentFeed.parse(libraryContentFeedFile, sorting)
            } else null

            mainExecutor.execute {
                // A failed parse or missing file keeps the previous feed, but listeners are still
                // called with it, which may be null.
                feed?.let {
                    _libraryContentFeed = it
                }

                // Completes after the first load finishes, even if that load produced no feed.
                if (!initialLoadCompletedSubject.hasValue()) {
                    initialLoadCompletedSubject.onSuccess(Unit)
                }

                updateListeners()
            }
        }
    }

    private fun updateListeners() {
        // Iterates a copy so that a listener may add or remove listeners during the call.
        listeners.toSet().forEach { listener ->
            listener(_libraryContentFeed)
        }
    }

    fun addListener(listener: (LibraryContentFeed?) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (LibraryContentFeed?) -> Unit) {
        listeners.remove(listener)
    }
}
