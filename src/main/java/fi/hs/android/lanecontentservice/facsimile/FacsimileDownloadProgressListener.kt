/*
 * Relays edition download callbacks to every listener in an LcDownloaderListenerHolder. A download
 * start is reported as progress 0, each progress update forwards its fraction, and completion
 * calls onDownloaded and then onSuccess. Failures become onFailure or onNoEntitlements with a
 * fallback message. The edition id is only logged and never passed on.
 */
package fi.hs.android.lanecontentservice.facsimile

import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import fi.selbenix.editions.DownloadProgressListener
import mu.KotlinLogging
import java.util.UUID

private val logger = KotlinLogging.logger {}

internal class FacsimileDownloadProgressListener(
    private val listeners: LcDownloaderListenerHolder,
) : DownloadProgressListener {
    override fun editionWillStartDownload(editionId: UUID) {
        logger.trace { "editionWillStartDownload $editionId" }

        listeners.call(LcDownloaderListener::onProgress, 0f)
    }

    override fun editionDownloadProgress(
        editionId: UUID,
        progress: Float,
        started: Boolean,
        bytesDownloaded: Long,
        totalBytesExpected: Long,
    ) {
        logger.trace { "editionDownloadProgress $editionId $progress $started" }

        // Only the progress fraction is forwarded: the started flag and the byte counts are not
        // passed to listeners.
        listeners.call(LcDownloaderListener::onProgress, progress)
    }

    override fun editionDidDownload(editionId: UUID) {
        logger.trace { "editionDidDownload $editionId" }

        // Listeners always receive onDownloaded before onSuccess.
        listeners.call(LcDownloaderListener::onDownloaded)
        listeners.call(LcDownloaderListener::onSuccess)
    }

    override fun editionDidFailDownload(editionId: UUID, exception: Exception?) {
        logger.error(exception) { "editionDidFailDownload $editionId $exception" }

        // When the exception or its message is null, the fixed text is sent instead, and the
        // exception itself, possibly null, is passed along.
        listeners.call(LcDownloaderListener::onFailure, exception?.message ?: "error downloading richie edition", exception)
    }

    override fun editionDidFailWithNoEntitlements(uuid: UUID?) {
        logger.error { "editionDidFailWithNoEntitlements $uuid" }

        listeners.call(LcDownloaderListener::onNoEntitlements, "no entitlements downloading richie edition")
    }
}
