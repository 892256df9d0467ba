/*
 * Starts, tracks, cancels and deletes issue downloads, with one process-wide map of active
 * downloaders keyed by issue ID held in the companion as an observable. startDownload either
 * reuses the downloader already running for the issue or builds a new one through the factory. The
 * new one gets a listener holder that routes status, notification, analytics and finalizing work,
 * and calls back into this handler. Success and error callbacks remove the download and call
 * `finished`. Once neither downloads nor openers are active, the service leaves the foreground.
 * Every cancel path also marks the issue as not loaded in the status service.
 */
package fi.hs.android.lanecontentservice

import android.app.Service
import android.content.Context
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.lanecontentservice.listener.LcAnalyticsSender
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.listener.LcDownloaderListener
import fi.hs.android.lanecontentservice.listener.LcDownloaderListenerHolder
import fi.hs.android.lanecontentservice.listener.LcFinalizer
import fi.hs.android.lanecontentservice.listener.LcStatusUpdater
import fi.hs.android.lanecontentservice.open.LcOpenerHolder
import fi.hs.android.lanecontentservice.open.LcOpenerManager
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import java.io.Closeable
import mu.KotlinLogging

public class LcDownloadHandler(
    private val context: Context,
    private val analytics: Analytics,
    private val service: Service?,
    private val statusService: IssueStatusService,
    private val downloaderFactory: LcDownloaderFactory,
    private val openerHolder: LcOpenerHolder,
    private val notificationHandler: LcDownloadNotificationHandler,
    private val statusUpdater: LcStatusUpdater,
    private val finished: () -> Unit,
) : LcDownloaderListener, Closeable {
    public companion object {
        /**
         * The map lives in the companion, so all handler instances share it; the private operator
         * extensions at the end of the file let Issue values index it by ID.
         */
        private val activeDownloadsObservable: MutableObservable<Map<String, LcDownloader>> =
            mutableObservable(emptyMap())
        /**
         * Delegated to the observable, so each `+=` or `-=` replaces the whole map and updates
         * activeObservable.
         */
        private var activeDownloads by activeDownloadsObservable
        public val activeObservable: Observable<Boolean> = activeDownloadsObservable.map { it.isNotEmpty() }
        public val isActive: Boolean by activeObservable
    }

    /**
     * Returns true when a new downloader was created, and false when one was already running for
     * the issue's ID.
     */
    internal fun startDownload(issue: Issue, shouldOpen: Boolean): Boolean {
        val laneContentId = issue.id

        val opener = openerHolder.getOpener(issue)
        val existing = activeDownloads[issue]
        // The let block returns false, which skips the run branch below; with no existing
        // downloader, let yields null and a new download starts.
        val immediatePresentation = existing?.let {
            logger.debug { "Download already started for $laneContentId, resuming..." }
            // The service is put back in the foreground only when setToBeOpened returns true for
            // the running download.
            if (shouldOpen && opener.setToBeOpened(existing.issue)) {
                logger.debug { "Download will be opened after completion" }
                // service is nullable; without one, no foreground notification is posted.
                service?.startForeground(
                    214335722,
                    LcForegroundNotification(context).build()
                )
            }
            false
        }

        return immediatePresentation ?: run {
            logger.debug { "Starting a new download" }
            service?.startForeground(
                214335722,
                LcForegroundNotification(context).build()
            )
            if (shouldOpen) {
                opener.setToBeOpened(issue)
            }
            downloaderFactory.newDownloader(
                issue = issue,
                listener = LcDownloaderListenerHolder(
                    issue = issue,
                    statusUpdater = statusUpdater,
                    notificationHandler = notificationHandler,
                    listener = this,
                    analyticsSender = LcAnalyticsSender(analytics, issue),
                    finalizer = LcFinalizer(context, opener)
                ),
                openerHolder = openerHolder
            ).also { downloader ->
                logger.debug { "Downloader created for $laneContentId" }
                // The entry is stored before start(), so any callback that reaches removeDownload
                // finds it.
                activeDownloads += issue to downloader
                downloader.start()
            }
            true
        }
    }

    internal fun cancelAndDelete(issue: Issue) {
        cancelAndDeleteInternal(issue)
        logger.info { "Cancelled and deleted download for ${issue.logString}" }
    }

    private fun cancelAndDeleteInternal(issue: Issue) {
        logger.trace { "${issue.logString}" }
        // With no active downloader, a short-lived one with a bare listener holder is made only to
        // delete the stored content.
        val downloader = activeDownloads[issue]
        if (downloader != null) {
            downloader.cancel()
            statusService.setNotLoaded(downloader.issue.id)
            logger.debug { "Delete and cancel completed for downloader ${issue.logString}" }
        } else {
            statusService.setNotLoaded(issue.id)
            downloaderFactory.newDownloader(
                issue = issue, listener = LcDownloaderListenerHolder(issue), openerHolder = openerHolder
            ).delete()
        }
    }

    internal fun cancel(laneContentId: String) {
        cancelInternal(laneContentId)
        logger.info { "Cancelled download for ID [$laneContentId]" }
    }

    private fun cancelInternal(laneContentId: String) {
        logger.trace { "ID [$laneContentId]" }
        // Looked up by the raw ID string, so the Map's own get is used; an unknown ID does
        // nothing.
        val downloader = activeDownloads[laneContentId]
        if (downloader != null) {
            downloader.cancel()
            statusService.setNotLoaded(downloader.issue.id)
            logger.debug { "Cancellation completed for $laneContentId" }
        }
    }

    internal fun cancelAndDeleteAll() {
        // Statuses are cleared in bulk first, then each active downloader is cancelled and its
        // issue marked not loaded.
        statusService.removeAllLoadingAndLoaded()
        activeDownloads.values
            .forEach {
                it.cancel()
                statusService.setNotLoaded(it.issue.id)
            }
    }

    override fun onStart(issue: Issue) {
        logger.trace { "${issue.logString}" }
    }

    override fun onDownloadStart(issue: Issue) {
        logger.trace { "${issue.logString}" }
    }

    override fun onProgress(issue: Issue, progress: Float) {
        logger.trace { "${issue.logString} - $progress" }
    }

    override fun onReadyForPresentation(issue: Issue) {
        logger.trace { "${issue.logString}" }
    }

    /**
     * Only success and error end a download here; the other callbacks just log.
     */
    override fun onSuccess(issue: Issue) {
        logger.trace { "${issue.logString}" }
        removeDownload(issue)
        finished()
    }

    override fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, e: Throwable?) {
        logger.trace { "${issue.logString} - $shouldReport - $errorMessage - $errorCode" }
        removeDownload(issue)
        finished()
    }

    private fun removeDownload(issue: Issue) {
        logger.debug { "${issue.logString}" }
        // A missing entry only logs a warning; the foreground check below still runs.
        if (activeDownloads[issue] == null) {
            logger.warn {
                "Download state being removed for issue without download state: " +
                    "${issue.logString}"
            }
        } else {
            activeDownloads -= issue
        }

        // A pending open in LcOpenerManager keeps the service in the foreground even after the map
        // empties.
        if (isDone) {
            service?.stopForeground(true)
        }
    }

    /**
     * isActive is the companion's flag, true while the shared map is non-empty.
     */
    private val isDone: Boolean get() = !isActive && !LcOpenerManager.isActive

    override fun close() {
        // Only statuses still marked loading are cleared; no downloader is cancelled here.
        statusService.removeAllLoading()
    }
}

private val logger = KotlinLogging.logger {}

// Active downloads are keyed by issue ID
private operator fun Map<String, LcDownloader>.get(issue: Issue) = this[issue.id]

/**
 * Lets `+=` on activeDownloads take an Issue-to-downloader pair and store it under the issue's ID;
 * minus below does the same for removal.
 */
private operator fun Map<String, LcDownloader>.plus(pair: Pair<Issue, LcDownloader>) =
    plus(pair.first.id to pair.second)

private operator fun Map<String, LcDownloader>.minus(issue: Issue) = minus(issue.id)
