/*
 * Three signals, the edition completion stream, audiobook player states and reader page changes,
 * each end in setCompleted(guid, true); nothing here ever marks a book unread, and the other
 * reader callbacks do nothing.
 */
package fi.selbenix.booklibraryui.readbookslist

import android.app.Activity
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayer
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlayerStateContext
import fi.selbenix.booklibraryui.audiobooks.PlayerEventListener
import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.common.Guid
import fi.selbenix.rxjava.Observable

/**
 * Marks a book read when it is finished: an audiobook played to its end, an edition read to its
 * last page, or an epub's last page reached.
 */
class BookCompletionListener(
    private val readBooksListStore: ReadBooksListStore,
    didCompleteEdition: Observable<Guid>
) : PlayerEventListener, ReaderUiEventListener {
    init {
        // Subscribed once, at construction; every guid the stream emits is marked read.
        didCompleteEdition.subscribe { readBooksListStore.setCompleted(it, true) }
    }

    override fun onPlaybackStateChanged(audiobookPlayer: AudiobookPlayer, state: PlayerEventListener.State) {
        // Only a state whose context is BOOK_DID_COMPLETE counts; every other player state change
        // is ignored.
        if (state.context == AudiobookPlayerStateContext.BOOK_DID_COMPLETE) {
            readBooksListStore.setCompleted(audiobookPlayer.guid, true)
        }
    }

    override fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int) {
        // A pageCount of 0 never marks the book; otherwise the page must reach the count, so page
        // 120 of 120 marks it and 119 of 120 does not.
        if (pageCount > 0 && pageNumber >= pageCount) {
            readBooksListStore.setCompleted(book.guid, true)
        }
    }

    override fun onPresented(book: Book, themeIdentifier: String, orientation: ReaderUiEventListener.Orientation) = Unit
    override fun onDismissed(book: Book) = Unit
    override fun onTocOpened(book: Book) = Unit
    override fun onTocClosed(book: Book) = Unit
    override fun onFontSizeChanged(book: Book, fontSize: Int) = Unit
    override fun onThemeChanged(book: Book, themeIdentifier: String) = Unit
    override fun onLayoutChanged(book: Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) = Unit
}
