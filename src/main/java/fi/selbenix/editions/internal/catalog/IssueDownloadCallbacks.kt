/*
 * Relays download events for one coordinator to a progress listener and asks the coordinator to
 * clean up downloads that fail or lack entitlements.
 */
package fi.selbenix.editions.internal.catalog

import android.content.Intent

import fi.selbenix.common.Log
import fi.selbenix.editions.internal.service.IssueDownloader

import java.util.UUID

internal class IssueDownloadCallbacks(
    private val listener: IssueDownloadCoordinator.DownloadProgressListener,
    private val coordinator: IssueDownloadCoordinator,
    private val progressChangeHandler: ProgressChangeHandler
) : IssueDownloader.DownloadCallbacks {
    /**
     * Set by onIssueReady; once it is true, a later finish callback counts as success and neither
     * reports failure nor cleans up.
     */
    var onIssueReadyReceived = false

    override fun onIssueDownloadFailedWithNoEntitlements(uuid: UUID) {
        Log.debug { "uuid: $uuid" }
        listener.editionDidFailDownloadWithNoEntitlements(uuid = uuid)
        coordinator.cleanDownload(uuid)
    }

    override fun onDownloadProcessFinished(uuid: UUID, cancelled: Boolean, error: Throwable?) {
        Log.debug { "uuid: $uuid, cancelled: $cancelled, error: $error" }
        if (onIssueReadyReceived || cancelled) {
            return
        }
        // The flag lives on progressChangeHandler, so the failure is reported only if that handler
        // has no error marked yet; cleanup runs either way.
        if (!progressChangeHandler.notifiedError) {
            progressChangeHandler.notifiedError = true
            listener.editionDidFailDownload(uuid = uuid, error = Exception(error ?: Exception("Download didn't finished")))
        }
        coordinator.cleanDownload(uuid)
    }

    override fun onIssueReady(uuid: UUID, openIntent: Intent?) {
        Log.debug { "uuid: $uuid" }
        onIssueReadyReceived = true
    }
}
