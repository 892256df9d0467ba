/*
 * Forwards edition reader analytics to a book event logger and sends forward page turns to the ad
 * manager as page display events. onDidOpenEdition must run first: it marks the entry as the
 * active book and gives it a fresh State. Each later event is accepted only if it belongs to that
 * book's edition. Navigation events emit the book GUID on didCompleteEdition at the last page and
 * advance the State. The destroy event clears the book and its State.
 */
package fi.selbenix.booklibraryui.analytics

import fi.selbenix.ads.AdManager
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.tryCatch
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.AnalyticsEvent
import fi.selbenix.editions.AnalyticsEventId
import fi.selbenix.editions.AnalyticsListener
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

import org.json.JSONArray
import org.json.JSONObject

object EditionsEventLogger : AnalyticsListener {
    /**
     * These pairs are merged into every page display event's properties; a "guid" or "pages" key
     * overwrites the built-in value because it is put later.
     */
    var extraAttributes: Map<String, Any?>? = null

    private var activeBook: BookLibraryEntry? = null

    private var adManager: AdManager? = null
    fun setAdManager(adManager: AdManager) {
        EditionsEventLogger.adManager = adManager
    }

    private val bookEventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> = Provider.bookEventLogger

    /**
     * Page position for each book GUID; an entry is created on open and removed on the destroy
     * event.
     */
    private val states = mutableMapOf<Guid, State>()

    private val didCompleteEditionSubject = PublishSubject.create<Guid>()
    /**
     * Exposed only as an Observable, so subscribers can listen but cannot emit.
     */
    val didCompleteEdition = didCompleteEditionSubject as Observable<Guid>

    internal fun onDidOpenEdition(bookLibraryEntry: BookLibraryEntry) {
        if (bookLibraryEntry.remoteBook.hasEdition) {
            EditionsEventLogger.activeBook = bookLibraryEntry
            // Replacing the State drops any page position left over from an earlier open of the
            // same book.
            EditionsEventLogger.states[bookLibraryEntry.guid] = State()
            logger {
                it.onDidOpenEdition(bookLibraryEntry)
            }
        } else {
            Log.warn { "Book does not contain edition." }
        }
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        val activeBook = this.activeBook
        if (activeBook == null) {
            Log.warn { "Event for book that's not active: $event" }
            return
        }
        // An event passes only when its IssueGuid equals the active book's edition UUID as a
        // string; otherwise it is logged and dropped.
        val issueGuid = event.parameters["IssueGuid"] as String?
        if (issueGuid == null) {
            Log.warn { "No UUID found in event: $event" }
            return
        }
        val editionUuid = activeBook.remoteBook.editionsUuid?.toString()
        if (editionUuid == null) {
            Log.warn { "No edition UUID found in book: ${activeBook.remoteBook}" }
            return
        }
        if (issueGuid != editionUuid) {
            Log.warn { "UUIDs don't match. Got '$issueGuid', expected '$editionUuid" }
            return
        }

        when (event.name) {
            AnalyticsEventId.EVENT_DID_NAVIGATE_TO_PAGE -> {
                val pageNumber = event.parameters["IssuePageNumber"] as String?
                if (pageNumber == null) {
                    Log.warn { "Page number not received: $event" }
                    return
                }
                val pageCount = event.parameters["IssuePageCount"] as String?
                if (pageCount == null) {
                    Log.warn { "Page count not received: $event" }
                    return
                }
                // The raw strings are compared, so "12" of "12" completes the edition, but "012"
                // of "12" would not.
                if (pageNumber == pageCount) {
                    didCompleteEditionSubject.onNext(activeBook.guid)
                }
                logger {
                    it.onDidNavigateToPage(activeBook, pageNumber, pageCount)
                }

                val state = states[activeBook.guid]
                if (state != null) {
                    // An unparseable number becomes -1, which the State treats as having no
                    // current page.
                    val pageNumberInt = tryCatch { pageNumber.toInt() } ?: -1
                    val pageCountInt = tryCatch { pageCount.toInt() } ?: -1

                    // A page display is logged only when moving forward by exactly one page in the same edition
                    if (
                        state.hasCurrentPage &&
                        state.currentPageCount == pageCountInt &&
                        state.currentPageNumber + 1 == pageNumberInt
                    ) {
                        // For example, going from 4 of 20 to 5 of 20 logs one display, while
                        // jumping from 4 to 6, or moving to 5 of 21, does not; in every case the
                        // State still takes the new values.
                        logPageDisplayEvent(activeBook, pageCountInt)
                    }
                    state.currentPageNumber = pageNumberInt
                    state.currentPageCount = pageCountInt
                } else {
                    Log.warn("No state available for GUID on navigation event: ${activeBook.guid}")
                    RichieErrorReporting.sendErrorReport("No state available on navigation event", "Extra info", mapOf("GUID" to activeBook.guid.toString()))
                }
            }
            AnalyticsEventId.EVENT_DID_DESTROY_READING_ACTIVITY -> {
                logger {
                    it.onActivityDestroyed(activeBook)
                }
                // With no active book, every later event is dropped until the next open.
                EditionsEventLogger.activeBook = null
                states.remove(activeBook.guid)
            }
            else -> Log.verbose { "Unhandled event: $event" }
        }
    }

    /**
     * The callback runs only when the provider yields a logger; an empty Optional skips it
     * silently.
     */
    private fun logger(loggerCompletion: (BookEventLogger) -> Unit) {
        bookEventLogger.get { optional ->
            optional.value?.let { loggerCompletion(it) }
        }
    }

    /**
     * Sends the path edition/page/display with the book GUID, page count and extra attributes
     * under "book"; any exception is logged and reported, never rethrown.
     */
    private fun logPageDisplayEvent(book: BookLibraryEntry, pageCount: Int) {
        val adManager = adManager
        if (adManager == null) {
            Log.warn { "Ad manager not set." }
            return
        }
        try {
            val path = JSONArray()
            path.put("edition")
            path.put("page")
            path.put("display")

            val properties = JSONObject()
            properties.put("guid", book.guid.toString())
            properties.put("pages", pageCount)

            extraAttributes?.let {
                for (key in it.keys) {
                    val value = it[key]
                    properties.put(key, value)
                }
            }

            adManager.addAnalyticsEvent("book", path, properties)
        } catch (e: Exception) {
            Log.error("Cannot log page display event", e)
            RichieErrorReporting.sendErrorReport(e)
        }
    }

    /**
     * A -1 in either field means no known page, so hasCurrentPage stays false until a navigation
     * event carries two parseable numbers.
     */
    data class State(var currentPageNumber: Int = -1, var currentPageCount: Int = -1) {
        val hasCurrentPage: Boolean
            get() = currentPageNumber != -1 && currentPageCount != -1
    }
}
