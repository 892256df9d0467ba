/*
 * Removes stale and surplus stored papers inside a task posted to FacsimileManager. Downloaded
 * facsimile editions whose status is NotLoaded are cancelled and deleted. A general cleanup is
 * queued on a single-thread executor. Loaded issues past the configured keep count, ordered from
 * most to least recently accessed, are then removed: facsimiles through the editions manager, and
 * edition data through the executor. The executor is shut down in finally, and tasks already
 * queued still run.
 */
package fi.hs.android.lanecontentservice

import android.content.Context
import fi.hs.android.common.api.issue.IssueStatus
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import mu.KotlinLogging

class MaggioUtils(
    private val issueStatusService: IssueStatusService,
    private val laneContentService: LaneContentService,
    private val facsimileManager: FacsimileManager,
) {
    fun cleanOldPapers(context: Context) {
        // editions may be null; then the facsimile steps are skipped, and the general and
        // edition-data cleanup still run.
        facsimileManager.post { editions ->
            val executorService = Executors.newSingleThreadExecutor()
            try {
                if (editions != null) {
                    editions.downloadedEditionsProvider.downloadedEditions().forEach { uuid ->
                        if (issueStatusService.status(uuid.toString()) == IssueStatus.NotLoaded) {
                            laneContentService.cancel(context, uuid.toString())
                            editions.downloadedEditionsManager.deleteEdition(uuid) {
                                logger.debug { "Deleted edition $uuid" }
                            }
                        }
                    }
                }
                executorService.submitWithExceptionHandling {
                    MaggioUtilityService.cleanOldStuffSync(context)
                }
                // With a keep count of 3 and five loaded issues, drop(3) leaves the two least
                // recently accessed for cleanup.
                issueStatusService.allLoadedOrderedByAccessedDescending()
                    .drop(context.resources.getInteger(R.integer.magazine_autoclean_count))
                    .forEach { issue ->
                        when (issue) {
                            is Facsimile -> editions
                                ?.downloadedEditionsManager
                                ?.deleteEdition(UUID.fromString(issue.id)) {
                                    // Status is set to not loaded only in the deletion callback.
                                    issueStatusService.setNotLoaded(issue.id)
                                }
                            is EditionData ->
                                executorService.submitWithExceptionHandling {
                                    MaggioUtilityService.cleanupEditionSync(context, issue)
                                }
                            else -> Unit
                        }
                    }
            } catch (e: Exception) {
                // Only catches failures in this block's own work; failures inside executor tasks
                // are logged by submitWithExceptionHandling.
                logger.warn(e) { "Posting cleanOldPapers to facsimile queue failed!" }
            } finally {
                executorService.shutdown()
            }
        }
    }
}

private val logger = KotlinLogging.logger {}

/**
 * The Future from submit is discarded, so the task is wrapped to log exceptions that would
 * otherwise go unseen.
 */
private fun ExecutorService.submitWithExceptionHandling(task: () -> Unit) {
    submit {
        try {
            task()
        } catch (e: Exception) {
            logger.warn(e) { "Posting task to executor failed!" }
        }
    }
}
