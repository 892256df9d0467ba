/*
 * Mirrors download events into IssueStatusService. A download start resets progress to 0, progress
 * values are passed on unchanged, ready-for-presentation marks the issue readable, and success
 * marks it loaded.
 */
package fi.hs.android.lanecontentservice.listener

import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Manages maggio issue statuses
 */
class LcStatusUpdater
internal constructor(val statusService: IssueStatusService) : LcDownloaderListener {

    override fun onStart(issue: Issue) = Unit

    override fun onDownloadStart(issue: Issue) {
        statusService.setProgress(issue, 0f)
    }

    override fun onProgress(issue: Issue, progress: Float) {
        statusService.setProgress(issue, progress)
    }

    override fun onReadyForPresentation(issue: Issue) {
        statusService.setReadable(issue)
    }

    override fun onSuccess(issue: Issue) {
        statusService.setLoaded(issue)
    }

    // Fatal and non-fatal errors are handled the same way: the flag is only logged, and the issue
    // is marked not loaded by its id.
    override fun onError(issue: Issue, fatal: Boolean, errorMessage: String, messageResId: Int?, error: Throwable?) {
        logger.debug { "Lane content ${issue.id} marked not loaded (fatal: $fatal): $errorMessage" }
        statusService.setNotLoaded(issue.id)
    }

}
