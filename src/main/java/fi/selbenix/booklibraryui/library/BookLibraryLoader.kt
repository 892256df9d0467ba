/*
 * Each loading source flips its own flag through a callback registered in startLoading, and every
 * callback re-checks all four flags, calling the stored completion once they are all true.
 * startLoading must run first, because completion is lateinit. The editions flag starts true when
 * there is no editions context, and the feed flag starts true when a feed already exists.
 */
package fi.selbenix.booklibraryui.library

import fi.selbenix.booklibraryui.audiobooks.AudiobookLibrary
import fi.selbenix.booklibraryui.books.Library
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.disposables.CompositeDisposable

/**
 * Calls the completion once the epub library, audiobook library, editions (when an editions context is
 * given) and library content feed have each reported as loaded.
 */
class BookLibraryLoader(
    private val epubLibrary: Library,
    private val audiobookLibrary: AudiobookLibrary,
    private val editionsBooksContext: EditionsBooksContext?,
    private val libraryContentFeedHolder: LibraryContentFeedHolder
) {
    /**
     * Holds only the editions init subscription.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Set by startLoading; checkCompletionState would throw if a callback ran before it.
     */
    private lateinit var completion: () -> Unit

    private var epubLoadingCompleted = false
    private var audiobookLoadingCompleted = false
    private var editionsLoadingCompleted = false
    private var libraryContentFeedUpdateCompleted = false

    fun startLoading(completion: () -> Unit) {
        this.completion = completion

        epubLibrary.startLoadingBooksFromDisk()
        epubLibrary.addListener { this.onEpubLoadingFinished() }

        audiobookLibrary.startLoadingAudiobooksFromDisk()
        audiobookLibrary.audiobookLoadingCompleted.subscribeBy { onAudiobookLoadingFinished() }

        // Without an editions context there is nothing to wait for.
        val editionsLoading = editionsBooksContext?.initToken?.initCompleted?.subscribeBy { completionResult ->
            if (completionResult == EditionsInitToken.InitCompletion.COMPLETED) {
                // The editions flag is set only when init reports COMPLETED and the feed update
                // then calls back; any other result leaves it false, so completion never fires.
                editionsBooksContext.editions.updateFeed { onEditionsLoadingFinished() }
            }
        } ?: run { editionsLoadingCompleted = true; null }
        editionsLoading?.let { disposeBag.add(it) }

        // A feed that is already present counts as done without waiting for the listener.
        if (libraryContentFeedHolder.hasLibraryContentFeed) {
            libraryContentFeedUpdateCompleted = true
        }
        libraryContentFeedHolder.addListener { this.onLibraryContentFeedUpdated() }
    }

    private fun onEpubLoadingFinished() {
        epubLoadingCompleted = true
        checkCompletionState()
    }

    private fun onAudiobookLoadingFinished() {
        audiobookLoadingCompleted = true
        checkCompletionState()
    }

    internal fun onEditionsLoadingFinished() {
        editionsLoadingCompleted = true
        checkCompletionState()
    }

    private fun onLibraryContentFeedUpdated() {
        // An update that still has no feed leaves the flag false, but the check still runs.
        if (libraryContentFeedHolder.hasLibraryContentFeed) {
            libraryContentFeedUpdateCompleted = true
        }
        checkCompletionState()
    }

    private fun checkCompletionState() {
        if (epubLoadingCompleted &&
            audiobookLoadingCompleted &&
            editionsLoadingCompleted &&
            libraryContentFeedUpdateCompleted
        ) {
            // Flags are never reset, so any callback that fires after all four are true calls
            // completion again.
            completion()
        }
    }
}
