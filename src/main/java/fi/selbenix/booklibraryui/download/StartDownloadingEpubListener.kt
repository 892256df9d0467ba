/*
 * Forwards each Book.Listener event to the book download's listener. The start event passes the
 * epub given at construction rather than the reporting book. Every failure becomes
 * BookDownloadFailed and its exception is dropped.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.booklibraryui.books.Book
import fi.selbenix.booklibraryui.entitlements.FailureReason

/** Passes an epub's download events to the book download's listener. */
internal class StartDownloadingEpubListener(
    private val epub: Book,
    private val listener: BookDownload.Listener
) : Book.Listener {
    override fun onDownloadStarted(book: Book) = listener.onDownloadDidStart(epub)
    override fun onDownloadProgress(book: Book) = listener.onDownloadProgress()
    override fun onDownloadCompleted(book: Book) = listener.onDownloadCompleted()
    override fun onDownloadStopped(book: Book) = listener.onDownloadStopped()
    override fun onDownloadFailed(book: Book, error: Exception) = listener.onDownloadFailed(FailureReason.BookDownloadFailed)
}
