/*
 * Turns reader and audiobook player callbacks from the book library into analytics events that
 * carry book metadata and progress. Construction registers two listener objects with BookLibrary.
 * The listeners look up local metadata asynchronously, remember the active epub or audiobook, and
 * send events through logEpubEvent or logAudiobookEvent. Those two fetch positions, build the
 * event with baseEvent and hand it to LibraryEventLogger. The logEvent overloads and the internal
 * edition hooks build events the same way but keep no session state.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.BookLibraryCategories
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger

/**
 * Shared mutable state lives in activeEpub, activeAudiobook and the two latest-state fields; the
 * listeners and logAudiobookEvent read and write them.
 */
class BookEventLogger(
    private val bookLibrary: BookLibrary,
    private val eventLogger: LibraryEventLogger,
    private val bookMetadataProvider: BookMetadataProvider,
    private val bookLibraryCategories: BookLibraryCategories
) {

    /**
     * A reading session only starts once metadata is found; page and dismiss callbacks are dropped
     * while no epub is active.
     */
    private val booksAnalyticsListener = object : ReaderUiEventListener {
        override fun onPresented(book: Book, themeIdentifier: String, orientation: ReaderUiEventListener.Orientation) {
            // A leftover session from a missed dismiss is cleared so its metadata cannot be
            // attached to this book's events.
            if (activeEpub != null) {
                Log.warn { "An epub is already active: $activeEpub" }
                activeEpub = null
            }
            val bookGuid = book.guid
            // When metadata is null, activeEpub stays null, so the later page and dismiss events
            // for this book are silently skipped.
            bookMetadataProvider.localMetadata(bookGuid) { metadata ->
                if (metadata != null) {
                    activeEpub = book.guid to metadata
                    logEpubEvent("Did start reading book", metadata)
                }
            }
        }

        override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int) {
            // Uses the stored session metadata, not the book argument; the elvis return exits the
            // callback when no epub is active.
            logEpubEvent("Did change book page", activeEpub?.second ?: return, pageNumber, pageCount)
        }

        override fun onDismissed(book: Book) {
            // Returns before clearing when nothing is active, which leaves activeEpub null either
            // way.
            logEpubEvent("Did end reading book", activeEpub?.second ?: return)
            activeEpub = null
        }

        // These callbacks produce no events.
        override fun onTocOpened(book: Book) {}
        override fun onTocClosed(book: Book) {}
        override fun onFontSizeChanged(book: Book, fontSize: Int) {}
        override fun onThemeChanged(book: Book, themeIdentifier: String) {}
        override fun onLayoutChanged(book: Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) {}
    }

    /**
     * Together with a guid, this is the key used to drop repeated audiobook events.
     */
    enum class PlayingState { PLAYING, STOPPED }

    /**
     * Selects which of the two latest-state slots logAudiobookEvent compares against and updates.
     */
    enum class PlayingStateType { BOOK, TRACK }

    private val audiobooksAnalyticsListener = object : PlayerEventListener {

        override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
            when (state) {
                PlayerEventListener.State.PLAYING -> {
                    // A matching guid reuses cached metadata; a different guid drops the session
                    // so the lookup below starts one for the new player.
                    activeAudiobook?.let { audiobook ->
                        if (audiobook.first == audiobookPlayer.guid) {
                            logAudiobookEvent("Did start listening to track", audiobook.second, PlayingState.PLAYING, PlayingStateType.TRACK)
                            logAudiobookEvent("Did start listening to book", audiobook.second, PlayingState.PLAYING, PlayingStateType.BOOK)
                        } else {
                            activeAudiobook = null
                        }
                    }
                    // Also reached when no audiobook was active; the start events are logged only
                    // after metadata arrives asynchronously.
                    if (activeAudiobook == null) {
                        bookMetadataProvider.localMetadata(audiobookPlayer.guid) { metadata ->
                            if (metadata != null) {
                                activeAudiobook = audiobookPlayer.guid to metadata
                                logAudiobookEvent("Did start listening to track", metadata, PlayingState.PLAYING, PlayingStateType.TRACK)
                                logAudiobookEvent("Did start listening to book", metadata, PlayingState.PLAYING, PlayingStateType.BOOK)
                            }
                        }
                    }
                }
                // Every non-playing state ends the track session; activeAudiobook is kept, so a
                // later PLAYING on the same guid reuses it.
                PlayerEventListener.State.PAUSED,
                PlayerEventListener.State.STOPPED,
                PlayerEventListener.State.NONE,
                PlayerEventListener.State.UNKNOWN ->
                    activeAudiobook?.let { activeAudiobook ->
                        logAudiobookEvent("Did end listening to track", activeAudiobook.second, PlayingState.STOPPED, PlayingStateType.TRACK)
                        // On a track change, STOPPED with TRACK_WILL_CHANGE logs only a track end.
                        // The next PLAYING logs a track start and tries a book start, but
                        // deduplication drops that because the latest book state is still PLAYING
                        // for the same guid.
                        if (!(
                            state.context == AudiobookPlayerStateContext.TRACK_WILL_CHANGE ||
                                state.context == AudiobookPlayerStateContext.TRACK_DID_CHANGE
                            )
                        ) {
                            // We don't end the book session if we're moving to next track
                            logAudiobookEvent("Did end listening to book", activeAudiobook.second, PlayingState.STOPPED, PlayingStateType.BOOK)
                        }
                    }
                else -> {}
            }
        }
    }

    /**
     * Both listener properties are declared above this block, so they are initialised before
     * registration.
     */
    init {
        bookLibrary.addBooksAnalyticsListener(booksAnalyticsListener)
        bookLibrary.addAudiobookPlayerEventListener(audiobooksAnalyticsListener)
    }

    /**
     * Synchronous and without a book type, so baseEvent reports both ISBNs.
     */
    fun logEvent(eventName: String, metadata: BookMetadata) {
        eventLogger.onEvent(baseEvent(eventName, metadata))
    }

    /**
     * Asynchronous; nothing is logged when no local metadata exists. Extra attributes are set
     * after the base attributes.
     */
    fun logEvent(eventName: String, guid: Guid, bookType: BookType? = null, attributes: Map<String, String>? = null) {
        bookMetadataProvider.localMetadata(guid) { metadata ->
            if (metadata != null) {
                val analyticsEvent = baseEvent(eventName, metadata, bookType)
                attributes?.keys?.forEach { key ->
                    analyticsEvent.setAttribute(key, attributes[key])
                }
                eventLogger.onEvent(analyticsEvent)
            }
        }
    }

    /**
     * Builds the common attribute set; bookType decides BookMediaType and which ISBN is reported.
     */
    private fun baseEvent(event: String, metadata: BookMetadata, bookType: BookType? = null): Event {
        val analyticsEvent = Event.create(event)
        analyticsEvent.setAttribute("BookPublisher", metadata.publisherName)
        analyticsEvent.setAttribute("BookTitle", metadata.title)
        analyticsEvent.setAttribute("BookAuthor", metadata.author)
        // Library categories are sorted with CategoryComparator and joined as "A, B". Without them
        // the value falls back to the metadata's extra category, and then to an empty value.
        analyticsEvent.setAttribute("BookCategories", bookLibraryCategories.categoriesForBook(metadata.guid)?.sortedWith(CategoryComparator())?.joinToString(", ") ?: metadata.extraMetadata?.category ?: "")
        // Epub identifiers are searched before audiobook identifiers; the attribute is left out
        // when neither has a work id.
        workId(metadata)?.let { workId -> analyticsEvent.setAttribute("BookWorkId", workId) }

        // Local functions capture analyticsEvent; only the first ISBN-13 entry counts, and nothing
        // is set when there is none.
        fun setEpubIsbn() {
            val isbn = metadata.externalIds
                ?.find { it.identifierType == "ISBN-13" }
                ?.identifier ?: return
            analyticsEvent.setAttribute("BookEpubISBN", isbn)
        }

        fun setAudioIsbn() {
            val isbn = metadata.audiobookExternalIds
                ?.find { it.identifierType == "ISBN-13" }
                ?.identifier ?: return
            analyticsEvent.setAttribute("BookAudioISBN", isbn)
        }

        // EDITION gives "edition" with the epub ISBN, EPUB gives "epub" with the epub ISBN, and
        // AUDIOBOOK gives "audio" with the audio ISBN.
        when (bookType) {
            // Without a known type, both ISBNs are reported
            null -> {
                setEpubIsbn()
                setAudioIsbn()
            }
            BookType.EDITION, BookType.EPUB -> {
                // The inner when splits the two cases that share the epub ISBN; its else branch
                // cannot be reached.
                when (bookType) {
                    BookType.EDITION -> {
                        analyticsEvent.setAttribute("BookMediaType", "edition")
                    }
                    BookType.EPUB -> {
                        analyticsEvent.setAttribute("BookMediaType", "epub")
                    }
                    else -> {}
                }
                setEpubIsbn()
            }
            BookType.AUDIOBOOK -> {
                analyticsEvent.setAttribute("BookMediaType", "audio")
                setAudioIsbn()
            }
        }
        return analyticsEvent
    }

    /**
     * The event is built inside the positions callback, so it is emitted only when that callback
     * runs. Page attributes are added only when both numbers are given.
     */
    private fun logEpubEvent(event: String, metadata: BookMetadata, pageNumber: Int? = null, totalPages: Int? = null) {
        bookLibrary.positions(metadata.guid) { marker, _ ->
            val analyticsEvent = baseEvent(event, metadata)
            if (pageNumber != null && totalPages != null) {
                analyticsEvent.setAttribute("BookCurrentPage", pageNumber.toString())
                analyticsEvent.setAttribute("BookTotalPages", totalPages.toString())
            }
            if (marker != null)
                // Progress comes from the marker, which is the first callback argument.
                analyticsEvent.setAttribute("BookProgress", formatProgress(marker.progress).toString())
            eventLogger.onEvent(analyticsEvent)
        }
    }

    /**
     * Last state logged per type, used only for deduplication of audiobook events.
     */
    private var latestTrackPlayingState: Pair<Guid, PlayingState>? = null
    private var latestBookPlayingState: Pair<Guid, PlayingState>? = null
    /**
     * Internal so that other code in the module can read or reset the sessions.
     */
    internal var activeAudiobook: Pair<Guid, BookMetadata>? = null
    internal var activeEpub: Pair<Guid, BookMetadata>? = null

    // Skips an event that repeats the latest state of the same book for the given state type
    private fun logAudiobookEvent(event: String, metadata: BookMetadata, state: PlayingState, stateType: PlayingStateType) {
        // For example, a second TRACK PLAYING for the same guid is dropped. The state is recorded
        // before positions is called, so it counts as logged even if no event follows.
        if (stateType == PlayingStateType.TRACK && latestTrackPlayingState?.first == metadata.guid && latestTrackPlayingState?.second == state) {
            Log.debug { "Ignoring track event identical to the previous one: $latestTrackPlayingState" }
            return
        }
        if (stateType == PlayingStateType.TRACK) {
            latestTrackPlayingState = metadata.guid to state
        }
        if (stateType == PlayingStateType.BOOK && latestBookPlayingState?.first == metadata.guid && latestBookPlayingState?.second == state) {
            Log.debug { "Ignoring book event identical to the previous one: $latestBookPlayingState" }
            return
        }
        if (stateType == PlayingStateType.BOOK) {
            latestBookPlayingState = metadata.guid to state
        }

        // Unlike the epub path, progress comes from the position, which is the second callback
        // argument.
        bookLibrary.positions(metadata.guid) { _, position ->
            val analyticsEvent = baseEvent(event, metadata)
            if (position != null) // A position may not be found yet and thus we are not logging that
                analyticsEvent.setAttribute("BookProgress", formatProgress(position.progress).toString())
            eventLogger.onEvent(analyticsEvent)
        }
    }

    /**
     * Epub identifiers win when both kinds carry a work id.
     */
    private fun workId(metadata: BookMetadata): String? =
        epubWorkId(metadata) ?: audiobookWorkId(metadata)

    /**
     * The identifier type is matched as an exact string.
     */
    private fun epubWorkId(metadata: BookMetadata): String? =
        metadata.externalIds
            ?.find { it.identifierType == "custom:Kirjavälityksen teostunniste" }
            ?.identifier

    private fun audiobookWorkId(metadata: BookMetadata): String? =
        metadata.audiobookExternalIds
            ?.find { it.identifierType == "custom:Kirjavälityksen teostunniste" }
            ?.identifier

    /**
     * Math.rint rounds halves to even: 0.125 gives 12.5 and then 12, while 0.375 gives 37.5 and
     * then 38.
     */
    private fun formatProgress(progress: Double): Int {
        return Math.rint(progress * 100.0).toInt()
    }

    /** An edition was opened in the Editions SDK's reader. */
    internal fun onDidOpenEdition(entry: BookLibraryEntry) {
        // Every edition hook passes EDITION, so only the epub ISBN is reported.
        logEvent("Did open edition", entry.guid, BookType.EDITION)
    }

    /** The Editions reader moved to a page. */
    internal fun onDidNavigateToPage(entry: BookLibraryEntry, pageNumber: String, pageCount: String) {
        // The page values are passed through as received, with no number parsing.
        logEvent("Did navigate to page", entry.guid, BookType.EDITION, mapOf("BookCurrentPage" to pageNumber, "BookTotalPages" to pageCount))
    }

    /** The Editions reader was closed. */
    internal fun onActivityDestroyed(entry: BookLibraryEntry) {
        // Logged on activity destruction, with no check that the edition was opened first.
        logEvent("Did close edition", entry.guid, BookType.EDITION)
    }
}
