package fi.selbenix.editions.internal.catalog

import android.content.Intent
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.internal.service.IssueDownloader
import java.util.UUID

/** Passes a download's byte counts on as progress and remembers whether an error was already reported. */
internal class ProgressChangeHandler(
    private val uuid: UUID,
    private val listener: IssueDownloadCoordinator.DownloadProgressListener
) {
    var notifiedError = false

    fun onProgress(bytesDownloaded: Long, totalBytesExpected: Long) {
        val progress = if (totalBytesExpected > 0) (bytesDownloaded.toFloat() / totalBytesExpected).coerceIn(0f, 1f) else 0f
        listener.editionDownloadProgress(uuid, progress, true, bytesDownloaded, totalBytesExpected)
    }
}

/**
 * Runs at most one download per issue: a second request for an issue being downloaded gets the
 * running download. Listeners hear start, progress, and then one of done, failed, or no
 * entitlements.
 */
internal class IssueDownloadCoordinator(val issueCatalog: IssueCatalog) {
    interface DownloadProgressListener {
        fun editionWillStartDownload(uuid: UUID)
        fun editionDownloadProgress(uuid: UUID, progress: Float, started: Boolean, bytesDownloaded: Long, totalBytesExpected: Long)
        fun editionDidDownload(uuid: UUID)
        fun editionDidFailDownload(uuid: UUID, error: Exception)
        fun editionDidFailDownloadWithNoEntitlements(uuid: UUID)
    }

    private val downloads = HashMap<UUID, Cancelable>()

    fun download(uuid: UUID, listener: DownloadProgressListener): Cancelable? {
        downloads[uuid]?.takeUnless { it.isCanceled }?.let { return it }
        val issue = issueCatalog.issue(uuid) ?: return null
        val progressChangeHandler = ProgressChangeHandler(uuid, listener)
        val callbacks = IssueDownloadCallbacks(listener, this, progressChangeHandler)
        listener.editionWillStartDownload(uuid)
        val download = IssueDownloader.download(issue, object : IssueDownloader.DownloadCallbacks by callbacks {
            override fun onIssueReady(uuid: UUID, openIntent: Intent?) {
                callbacks.onIssueReady(uuid, openIntent)
                cleanDownload(uuid)
                listener.editionDidDownload(uuid)
            }
        }, progressChangeHandler::onProgress) ?: return null
        downloads[uuid] = download
        return download
    }

    fun cancelDownload(uuid: UUID) {
        downloads.remove(uuid)?.cancel()
    }

    fun cleanDownload(uuid: UUID) {
        downloads.remove(uuid)
    }
}
