/*
 * Drives loading and opening of a library entry in three media forms: EPUB, audiobook and edition.
 * Each open call records the request as a pending entry. It then either opens at once, when the
 * entry is presentable, or starts a load; startOpeningBookIfPending acts only while that pending
 * entry still matches and no position prompt for it is showing. Opening runs as a chain of
 * callbacks: a token lookup unless the book is free, the entitlement check that yields a policy,
 * the host's onWillOpenBook veto, and finally the launch of an activity or edition. A shared
 * listener attached by register stamps access dates, updates the reading list and logs download
 * analytics.
 */
package fi.selbenix.booklibraryui.controllers

import fi.selbenix.booklibraryui.hasToken
import android.app.Activity
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningImpl
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.LastAccessedStore
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorPromptForPositionChoice
import fi.selbenix.booklibraryui.audiobooks.ListeningBehaviorShowPlayer
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.audiobooks.SyncedAudioPositionAlertFactory
import fi.selbenix.booklibraryui.entitlements.BookOpeningAccessCheck
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.extensions.bookForOpening
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.utils.RichieErrorReporting

class BookLoadingController(
    private val bookLibrary: BookLibrary,
    private val tokenProvider: TokenProvider,
    bookOpening: BookOpening?,
    private val readingListController: ReadingListController,
    internal val lastAccessedStore: LastAccessedStore,
    private val bookOpeningAccessCheck: BookOpeningAccessCheck,
) {
    /**
     * One open request: which entry, which media form, and for audiobooks an optional position to
     * start from; data-class equality lets requests compare by value.
     */
    data class PendingEntry(
        val entry: BookLibraryEntry,
        val type: BookType,
        val audiobookStartPosition: Position? = null
    )

    internal val bookOpening: BookOpening
    /**
     * The latest open request. Each open call overwrites it, so only the most recent request can
     * complete, and continueOpening clears it once opening begins. Example: openAudiobook(A) then
     * openEpub(B) before A is ready leaves (B, EPUB), so a later startOpeningBookIfPending(A,
     * AUDIOBOOK) does nothing.
     */
    private var pendingEntry: PendingEntry? = null
    /**
     * Copy of the pending entry while a position-choice prompt is on screen; it blocks a second
     * open of the same entry and type until the prompt finishes or clearPromptState runs.
     */
    private var promptedPendingEntry: PendingEntry? = null
    /**
     * Logger supplied through a provider wrapper; postEvent reads it for each event.
     */
    private val eventLogger: ProviderSingleWrapper<Optional<BookEventLogger>> = Provider.bookEventLogger
    /**
     * Decides, per entry, whether to prompt for a listening position or go straight to the player.
     */
    private val listeningPositionController = ListeningPositionController(bookLibrary)

    /**
     * Passed as userInfo by the load* methods. The shared listener logs download start and finish
     * only when userInfo is of this type, so loads started by the open* methods produce no
     * download events.
     */
    data class AnalyticsInfo(
        val bookMediaType: BookType,
        val eventClass: EventClass
    ) {
        enum class EventClass {
            OFFLINE_DOWNLOAD
        }
    }

    init {
        // Falls back to the default implementation when the host supplies none.
        this.bookOpening = bookOpening ?: BookOpeningImpl()
    }

    /**
     * Attaches the caller's listener and the controller's shared listener for each media form, in
     * EPUB, audiobook, edition order.
     */
    fun register(
        libraryEntry: BookLibraryEntry,
        epubListener: BookLibraryEntry.Listener,
        audiobookListener: BookLibraryEntry.Listener,
        editionListener: BookLibraryEntry.Listener
    ) {
        addEpubListener(libraryEntry, epubListener)
        addAudiobookListener(libraryEntry, audiobookListener)
        addEditionListener(libraryEntry, editionListener)
    }

    fun unregister(
        libraryEntry: BookLibraryEntry?,
        epubListener: BookLibraryEntry.Listener,
        audiobookListener: BookLibraryEntry.Listener,
        editionListener: BookLibraryEntry.Listener
    ) {
        // A null entry is ignored and nothing is removed.
        if (libraryEntry == null) {
            return
        }
        removeEpubListener(libraryEntry, epubListener)
        removeAudiobookListener(libraryEntry, audiobookListener)
        removeEditionListener(libraryEntry, editionListener)
    }

    fun loadEpub(libraryEntry: BookLibraryEntry) {
        // Skips a second start while a download is running, so repeated calls cannot start
        // parallel downloads.
        if (libraryEntry.epubState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        libraryEntry.startLoadingEpub(
            AnalyticsInfo(
                BookType.EPUB,
                AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD
            )
        )
    }

    fun openEpub(
        libraryEntry: BookLibraryEntry,
        activity: Activity?,
    ) {
        val currentActivity = activity
        if (currentActivity == null) {
            Log.warn { "No activity attached!" }
            return
        }
        val type = BookType.EPUB
        // Recorded before loading so that, once the EPUB becomes presentable,
        // startOpeningBookIfPending recognises this request.
        pendingEntry = PendingEntry(libraryEntry, type)
        // With no loading state yet, loading starts without AnalyticsInfo; otherwise
        // startOpeningBookIfPending opens only if the EPUB is already presentable.
        if (libraryEntry.epubLoadingState == null) {
            libraryEntry.startLoadingEpub()
        } else {
            startOpeningBookIfPending(libraryEntry, type, currentActivity)
        }
    }

    fun loadAudiobook(libraryEntry: BookLibraryEntry) {
        if (libraryEntry.audiobookState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        libraryEntry.startLoadingAudiobook(
            AnalyticsInfo(
                BookType.AUDIOBOOK,
                AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD
            )
        )
    }

    fun openAudiobook(
        libraryEntry: BookLibraryEntry,
        activity: Activity?,
        startPosition: Position? = null
    ) {
        val currentActivity = activity
        if (currentActivity == null) {
            Log.warn { "No activity attached!" }
            return
        }
        val type = BookType.AUDIOBOOK
        // The start position travels with the pending entry so it is still available once the
        // stream is ready.
        pendingEntry = PendingEntry(libraryEntry, type, startPosition)
        if (libraryEntry.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE) {
            startOpeningBookIfPending(libraryEntry, type, currentActivity)
        } else {
            // Loads for streaming rather than for offline use; opening waits for a later
            // startOpeningBookIfPending call.
            libraryEntry.startLoadingAudiobookForStreaming()
        }
    }

    fun loadEdition(libraryEntry: BookLibraryEntry) {
        if (libraryEntry.editionState == BookLibraryEntry.State.DOWNLOADING) {
            Log.debug { "Already downloading." }
            return
        }
        libraryEntry.startLoadingEdition(
            AnalyticsInfo(
                BookType.EDITION,
                AnalyticsInfo.EventClass.OFFLINE_DOWNLOAD
            )
        )
    }

    fun openEdition(libraryEntry: BookLibraryEntry, activity: Activity?) {
        val currentActivity = activity
        if (currentActivity == null) {
            Log.warn { "No activity attached!" }
            return
        }
        val type = BookType.EDITION
        pendingEntry = PendingEntry(libraryEntry, type)
        // Three cases: presentable opens now, no loading state starts a load, and a load already
        // under way goes to startOpeningBookIfPending, which does nothing until the edition is
        // presentable.
        if (libraryEntry.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE) {
            startOpeningBookIfPending(libraryEntry, type, currentActivity)
        } else if (libraryEntry.editionLoadingState == null) {
            libraryEntry.startLoadingEdition()
        } else {
            startOpeningBookIfPending(libraryEntry, type, currentActivity)
        }
    }

    /**
     * Can be called on every state change. It acts only when this entry and type match the pending
     * request, no position prompt for them is open, and the media is presentable; otherwise it
     * returns without effect.
     */
    fun startOpeningBookIfPending(
        bookLibraryEntry: BookLibraryEntry,
        type: BookType,
        activity: Activity?
    ) {
        if (activity == null) {
            Log.warn { "No activity attached!" }
            return
        }
        // Records the guid for error reports before any opening work.
        RichieErrorReporting.addBreadcrumb("Book guid: ${bookLibraryEntry.guid}")

        if (pendingEntryMatches(bookLibraryEntry, type) &&
                !promptedEntryMatches(bookLibraryEntry, type) &&
                isPresentable(bookLibraryEntry, type)
        ) {
            when (type) {
                BookType.AUDIOBOOK -> {
                    val player = bookLibraryEntry.existingAudiobookPlayer()
                    val isMusic = bookLibraryEntry.isMusic
                    // No running player and not music: ask the position controller whether to
                    // prompt before opening.
                    if (player == null && !isMusic) {
                        checkAudiobookPositionAndOpen(bookLibraryEntry, activity, type)
                    } else {
                        val startPosition = pendingEntry?.audiobookStartPosition
                        // A player already exists, so the access chain is skipped and the player
                        // screen is shown directly.
                        if (player != null) {
                            pendingEntry = null
                            openAudiobookPlayer(
                                bookLibraryEntry, activity, startPosition
                            )
                            // A requested position wins; otherwise a paused player is resumed.
                            // isPlaying is compared with false, so a null answer leaves playback
                            // as it is.
                            if (startPosition != null) {
                                player.playAtPosition(startPosition)
                            } else if (player.isPlaying() == false) {
                                player.togglePlay()
                            }
                        } else {
                            // Music with no player opens through the full access chain with the
                            // requested position.
                            continueOpening(bookLibraryEntry, type, activity, startPosition)
                        }
                    }
                }
                BookType.EPUB ->{
                    continueOpening(bookLibraryEntry, type, activity, null)
                }
                BookType.EDITION ->{
                    continueOpening(bookLibraryEntry, type, activity, null)
                }
            }
        }
    }

    /**
     * Releases the prompt guard so the same entry and type can be opened again.
     */
    fun clearPromptState() {
        promptedPendingEntry = null
    }

    internal fun continueOpening(
        bookLibraryEntry: BookLibraryEntry,
        type: BookType,
        activity: Activity,
        startPosition: Position?
    ) {
        // Cleared first so that further state callbacks for the same entry cannot start a second
        // opening while the asynchronous access chain runs.
        pendingEntry = null
        startOpeningBook(bookLibraryEntry, type, activity, startPosition)
    }

    private fun checkAudiobookPositionAndOpen(
        bookLibraryEntry: BookLibraryEntry,
        activity: Activity,
        type: BookType
    ) {
        listeningPositionController.listeningBehaviorForBookLibraryEntry(bookLibraryEntry).subscribeBy { listeningBehavior ->
            when (listeningBehavior) {
                is ListeningBehaviorPromptForPositionChoice -> {
                    // Marks the request as prompted so repeated triggers during the dialog are
                    // ignored; doFinally clears the mark on success, error or disposal.
                    promptedPendingEntry = pendingEntry
                    SyncedAudioPositionAlertFactory.alertForPositionChoice(
                        listeningBehavior.prompt,
                        activity
                    ).doFinally { promptedPendingEntry = null }
                        .subscribeBy({ throwable: Throwable ->
                            Log.error { "Error prompting user: $throwable" }
                        }) { position ->
                            continueOpening(bookLibraryEntry, type, activity, position)
                        }
                }
                is ListeningBehaviorShowPlayer -> {
                    // No prompt is needed; the behavior carries the position to start from.
                    continueOpening(bookLibraryEntry, type, activity, listeningBehavior.position)
                }
            }
        }
    }

    private fun startOpeningBook(
        bookLibraryEntry: BookLibraryEntry,
        type: BookType,
        presenter: Activity,
        startPosition: Position? = null
    ) {
        // Token first, then access check; the token is null for freely available books.
        executeIfAllowed(bookLibraryEntry) { token ->
            openBookIfHasAccess(bookLibraryEntry, type, presenter, token, startPosition)
        }
    }

    private fun executeIfAllowed(
        bookLibraryEntry: BookLibraryEntry,
        completion: (token: String?) -> Unit
    ) {
        // Free books skip the token request entirely and proceed with a null token.
        if (bookLibraryEntry.remoteBook.isFreelyAvailable) {
            completion(null)
        } else {
            // The request names the book's uuid with a book-download trigger; completion receives
            // whatever token the provider hands back.
            tokenProvider.token(
                TokenProvider.RequestReason.NoToken(bookLibraryEntry.guid.uuid),
                TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD
            ) { token ->
                completion(token)
            }
        }
    }

    private fun openBookIfHasAccess(
        bookLibraryEntry: BookLibraryEntry,
        type: BookType,
        activity: Activity,
        token: String?,
        startPosition: Position? = null
    ) {
        // Resolves the Book to open from the library, then lets the entitlement check turn the
        // token into a policy.
        val book = bookLibrary.bookForOpening(bookLibraryEntry)
        bookOpeningAccessCheck.checkAccess(book, token) { policy ->
            openBookIfAllowedByHost(
                book,
                type,
                bookLibraryEntry,
                activity,
                policy,
                startPosition
            )
        }
    }

    private fun openBookIfAllowedByHost(
        book: Book,
        type: BookType,
        bookLibraryEntry: BookLibraryEntry,
        activity: Activity,
        policy: BookOpeningPolicy,
        startPosition: Position? = null
    ) {
        // The host sees the checked policy and may answer with a different one; only DENY stops
        // here, and any other value proceeds.
        bookOpening.onWillOpenBook(book, policy) { newPolicy ->
            if (newPolicy == BookOpeningPolicy.DENY) {
                Log.debug { "Book opening denied, reason: ${newPolicy.denialReason}" }
                return@onWillOpenBook
            }
            Log.debug { "Book opening allowed." }
            when (type) {
                BookType.EPUB -> {
                    val intent = bookLibraryEntry.epubIntent(activity)
                    // A null intent opens nothing, and in that case no access date is recorded and
                    // no did-open callback is sent.
                    intent?.let {
                        // The access date is stamped before the activity starts.
                        lastAccessedStore.setLastAccessDate(book.guid)
                        activity.startActivity(it)
                        bookOpening.onDidOpenBook(book, type)
                    }
                }
                BookType.AUDIOBOOK -> {
                    // onDidOpenBook fires only if an intent was built and started.
                    openAudiobookPlayer(
                        bookLibraryEntry,
                        activity,
                        startPosition
                    ) {
                        bookOpening.onDidOpenBook(book, type)
                    }
                }
                BookType.EDITION -> {
                    // The edition opens asynchronously; logging and the did-open callback follow
                    // only when the callback reports no error.
                    bookLibraryEntry.openEdition(activity) { error ->
                        if (error == null) {
                            EditionsEventLogger.onDidOpenEdition(bookLibraryEntry)
                            bookOpening.onDidOpenBook(book, type)
                        } else {
                            Log.error { "Could not open edition: $error" }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the direct-player path and the access-checked path; onSuccess runs only after
     * startActivity, and a null intent does nothing.
     */
    internal fun openAudiobookPlayer(
        bookLibraryEntry: BookLibraryEntry,
        activity: Activity,
        startPosition: Position? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        val intent = bookLibraryEntry.audiobookIntent(activity, startPosition)
        intent?.let {
            activity.startActivity(it)
            onSuccess?.invoke()
        }
    }

    private fun pendingEntryMatches(entry: BookLibraryEntry, type: BookType): Boolean {
        // With no pending request both sides compare against null, so the result is false for any
        // real entry.
        return entry == pendingEntry?.entry && type == pendingEntry?.type
    }

    private fun promptedEntryMatches(entry: BookLibraryEntry, type: BookType): Boolean {
        return entry == promptedPendingEntry?.entry &&
            type == promptedPendingEntry?.type
    }

    /**
     * Each media form has its own presentation state; only PRESENTABLE counts.
     */
    private fun isPresentable(entry: BookLibraryEntry, type: BookType): Boolean {
        return when (type) {
            BookType.AUDIOBOOK ->
                entry.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
            BookType.EPUB ->
                entry.epubPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
            BookType.EDITION ->
                entry.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        }
    }

    private fun addEpubListener(
        libraryEntry: BookLibraryEntry,
        epubListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.addEpubListener(epubListener)
        // The shared listener is attached next to the caller's on every registration.
        libraryEntry.addEpubListener(listener)
    }

    private fun addAudiobookListener(
        libraryEntry: BookLibraryEntry,
        audiobookListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.addAudiobookListener(audiobookListener)
        libraryEntry.addAudiobookListener(listener)
    }

    private fun addEditionListener(
        libraryEntry: BookLibraryEntry,
        editionListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.addEditionListener(editionListener)
        libraryEntry.addEditionListener(listener)
    }

    private fun removeEpubListener(
        libraryEntry: BookLibraryEntry,
        epubListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.removeEpubListener(epubListener)
    }

    private fun removeAudiobookListener(
        libraryEntry: BookLibraryEntry,
        audiobookListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.removeAudiobookListener(audiobookListener)
    }

    private fun removeEditionListener(
        libraryEntry: BookLibraryEntry,
        editionListener: BookLibraryEntry.Listener
    ) {
        libraryEntry.removeEditionListener(editionListener)
    }

    private fun postEvent(eventName: String, guid: Guid, bookType: BookType) {
        // When the provider yields an empty Optional, the event is dropped.
        eventLogger.get { logger ->
            logger.value?.logEvent(eventName, guid, bookType)
        }
    }

    /**
     * One listener instance serves all three media forms of every registered entry; it reacts to
     * load lifecycle events and does not open books.
     */
    private val listener = object : BookLibraryEntry.Listener {
        override fun onLoadWillStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            // Reading-list changes are made only when the token provider already holds a token.
            if (tokenProvider.hasToken) {
                readingListController.addToReadingList(bookLibraryEntry.guid)
            }
        }
        override fun onLoadDidStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            // Every load start counts as an access, whether or not analytics info is attached.
            lastAccessedStore.setLastAccessDate(bookLibraryEntry.guid)
            if (userInfo is AnalyticsInfo) {
                postEvent(
                    "Did start offline book download",
                    bookLibraryEntry.guid,
                    userInfo.bookMediaType
                )
            }
        }
        override fun onChangedPresentationState(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {}
        override fun onDownloadProgress(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {}
        override fun onLoadCompleted(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            if (userInfo is AnalyticsInfo) {
                postEvent(
                    "Did finish offline book download",
                    bookLibraryEntry.guid,
                    userInfo.bookMediaType
                )
            }
            // Library listeners are notified on every completion, with or without analytics info.
            BookLibraryHolder.notifyListenersOnLibraryUpdated(bookLibrary)
        }
        override fun onLoadStartFailed(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {}
        override fun onLoadFailed(
            bookLibraryEntry: BookLibraryEntry,
            failureReason: FailureReason,
            userInfo: Any?
        ) {
            // Only missing-metadata failures are reported, at Info level, with the guid and the
            // failure message; other reasons are ignored here.
            if (failureReason is FailureReason.MissingMetadata) {
                RichieErrorReporting.sendErrorReport(
                    "Missing metadata when downloading book",
                    "Info",
                    mapOf(
                        "GUID" to bookLibraryEntry.guid.toString(),
                        "Message" to failureReason.message
                    )
                )
            }
        }
        override fun onLoadStopped(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {}
    }
}
