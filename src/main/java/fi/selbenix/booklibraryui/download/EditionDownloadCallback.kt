/*
 * Turns Editions SDK download events into BookDownload.Listener calls and keeps the BookDownload's
 * editionLoadingState and downloadingEdition in step. Progress sets the loading state. Completion
 * and both kinds of failure clear both fields before the listener is told.
 */
package fi.selbenix.booklibraryui.download

import fi.selbenix.booklibraryui.Edition
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.editions.DownloadProgressListener
import java.util.UUID

/** Passes an edition download's progress from the Editions SDK to the book download's listener. */
internal class EditionDownloadCallback(
    private val listener: BookDownload.Listener,
    private val bookDownload: BookDownload
) : DownloadProgressListener {
    override fun editionWillStartDownload(editionId: UUID) {
        listener.onDownloadWillStart()
    }

    override fun editionDownloadProgress(editionId: UUID, progress: Float, started: Boolean, bytesDownloaded: Long, totalBytesExpected: Long) {
        // A null loading state marks the first progress event, so only that event announces the
        // start, with an Edition built from the id.
        if (bookDownload.editionLoadingState == null) {
            listener.onDownloadDidStart(Edition(editionId))
        }
        // Set before onDownloadProgress so the listener reads the new byte counts.
        bookDownload.editionLoadingState = Edition.LoadingState(bytesDownloaded, totalBytesExpected)
        listener.onDownloadProgress()
    }

    override fun editionDidDownload(editionId: UUID) {
        // Cleared before the listener runs, so it sees no edition download in progress.
        bookDownload.editionLoadingState = null
        bookDownload.downloadingEdition = null
        listener.onDownloadCompleted()
    }

    override fun editionDidFailDownload(editionId: UUID, exception: Exception?) {
        bookDownload.editionLoadingState = null
        bookDownload.downloadingEdition = null
        listener.onDownloadFailed(FailureReason.BookDownloadFailed)
    }

    override fun editionDidFailWithNoEntitlements(uuid: UUID?) {
        bookDownload.editionLoadingState = null
        bookDownload.downloadingEdition = null
        listener.onDownloadFailed(FailureReason.NoEntitlements)
    }
}
