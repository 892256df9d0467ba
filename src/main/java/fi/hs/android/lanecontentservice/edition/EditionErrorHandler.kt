/*
 * Acts as a downloader listener that reacts only to errors, and then only when the error asks for
 * data removal. Its cleanup is public so callers can also trigger it directly, as
 * EditionDownloader.delete() does.
 */
package fi.hs.android.lanecontentservice.edition

import android.content.Context

import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.utils.editionDir
import fi.hs.android.database.EditionDatabase
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener

import mu.KotlinLogging

import org.apache.commons.io.FileUtils

class EditionErrorHandler(private val context: Context, val db: EditionDatabase,
                          private val issueStatusService: IssueStatusService) : LcDownloaderListener {
    override fun onError(issue: Issue, deleteData: Boolean, errorMessage: String, errorCode: Int?, throwable: Throwable?) {
        if (deleteData) deleteEditionData(issue)
    }

    fun deleteEditionData(issue: Issue) {
        // Only EditionData has an edition directory and database row, while any Issue still gets
        // its status reset below.
        if (issue is EditionData) {
            val editionDir = context.editionDir(issue.editionId)
            logger.trace { "Deleting edition directory $editionDir" }
            // deleteQuietly does not throw if the directory is missing or cannot be removed, so
            // the database delete and status reset still run.
            FileUtils.deleteQuietly(editionDir)
            db.deleteEdition(issue.editionId)
        }
        issueStatusService.setNotLoaded(issue.id)
    }

    /**
     * The remaining callbacks are intentionally empty.
     */
    override fun onDownloadStart(issue: Issue) {
    }

    override fun onProgress(issue: Issue, progress: Float) {
    }

    override fun onReadyForPresentation(issue: Issue) {
    }

    override fun onStart(issue: Issue) {
    }

    override fun onSuccess(issue: Issue) {
    }
}
