/*
 * Opens a downloaded facsimile in the Editions reader. As a downloader listener, it reacts only to
 * readiness for presentation. The uuid overload of canBeOpened and onReadyForPresentation both
 * report the issue id to the LcOpener base with Unit as the open data. open removes the ready
 * notification and posts to FacsimileManager, then clears the pending request in LcOpenerManager.
 */
package fi.hs.android.lanecontentservice.facsimile

import android.content.Context
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.api.model.Issue
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.open.LcOpener
import fi.hs.android.lanecontentservice.open.LcOpenerManager
import mu.KotlinLogging
import java.util.UUID

private val logger = KotlinLogging.logger {}

/**
 * Opens a downloaded facsimile in the Editions reader. Its uuid comes with the issue, so the open
 * data is Unit.
 */
class FacsimileOpener(
    context: Context,
    notificationHandler: LcDownloadNotificationHandler,
    private val facsimileManager: FacsimileManager,
) : LcOpener<Unit>(context, notificationHandler), LcDownloaderListener {

    fun canBeOpened(issueId: String, editionUuid: UUID) {
        logger.debug { "canBeOpened $issueId $editionUuid" }
        canBeOpened(issueId, Unit)
    }

    override fun open(context: Context, issue: Issue, openData: Unit) {
        // For any other issue type it returns without clearing the pending open.
        if (issue !is Facsimile) return
        notificationHandler.removeDownloadReadyNotification(issue.id)
        // The body runs on the main thread once the manager is initialized. If initializing
        // failed, editions is null and nothing opens, but doneOpening still runs.
        facsimileManager.post { editions ->
            editions?.editionPresenter?.openEdition(issue.uuid, context) { error ->
                if (error != null) logger.error { "openEdition ${issue.uuid} failed: $error" }
            }
            LcOpenerManager.doneOpening()
        }
    }

    override fun onReadyForPresentation(issue: Issue) {
        canBeOpened(issue.id, Unit)
    }

    override fun onStart(issue: Issue) {}

    override fun onDownloadStart(issue: Issue) {}

    override fun onProgress(issue: Issue, progress: Float) {}

    override fun onSuccess(issue: Issue) {}

    override fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, throwable: Throwable?) {}
}
