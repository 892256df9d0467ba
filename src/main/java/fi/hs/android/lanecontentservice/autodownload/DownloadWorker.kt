/*
 * Runs one background automatic download of an issue under WorkManager. startWork reads the issue
 * id from the input data and wraps it in a FacsimileModel. It passes that to the injected
 * IssueCreator and, if a facsimile comes back, starts an LcDownloadHandler. The returned future is
 * set to success in one of three cases: when the handler calls its finished callback, when
 * startDownload reports that nothing was started, or when no facsimile was created. createWorkData
 * builds input under the same keys that startWork reads.
 */
package fi.hs.android.lanecontentservice.autodownload

import android.content.Context

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.database.boa.FacsimileModel
import fi.hs.android.lanecontentservice.LcDownloadHandler
import fi.hs.android.lanecontentservice.LcDownloaderFactory
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.listener.LcStatusUpdater
import fi.hs.android.lanecontentservice.open.LcOpenerHolder
import mu.KLogger
import mu.KotlinLogging

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params), KoinComponent {

    /**
     * The Koin inject delegates resolve lazily, so these dependencies are looked up on first use
     * inside startWork, not when the worker is constructed.
     */
    val statusService: IssueStatusService by inject()
    val downloaderFactory: LcDownloaderFactory by inject()
    val openerHolder: LcOpenerHolder by inject()
    val notificationHandler: LcDownloadNotificationHandler by inject()
    val analytics: Analytics by inject()
    val issueCreator: IssueCreator by inject()

    companion object {
        // The key strings must match the one read in startWork; the timeout timestamp is stored
        // next to the id.
        internal fun createWorkData(issueId: String, timeoutTimestamp: Long): Data {
            return workDataOf(
                "FetchLaneContentWorker.ISSUE_ID" to issueId,
                "FetchLaneContentWorker.TIMEOUT_TIMESTAMP" to timeoutTimestamp
            )
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        // WorkManager treats the work as finished only once this future is set, so it can complete
        // after startWork has returned.
        val result = SettableFuture.create<Result>();

        val issueId = inputData.getString("FetchLaneContentWorker.ISSUE_ID") ?: return result
        val issue = autoDownloadFacsimile(issueId) ?: return result;

        val facsimile = issueCreator.createFacsimile(issue);
        if (facsimile != null) {
            logger.info { "Starting auto download of $facsimile" }
            // The finished callback completes the work whenever the handler reports that it is
            // done.
            LcDownloadHandler(
                applicationContext,
                analytics,
                null,
                statusService,
                downloaderFactory,
                openerHolder,
                notificationHandler,
                statusUpdater = LcStatusUpdater(statusService),
                finished = { result.success() }
            ).let {
                // When no download is started, the work is finished right away
                if (!it.startDownload(facsimile, false)) {
                    result.success()
                }
            }
        } else {
            result.success()
        }
        return result;
    }
}

val logger: KLogger = KotlinLogging.logger {}

/**
 * A Guava SettableFuture accepts only its first set, so any later success call leaves the result
 * unchanged.
 */
fun SettableFuture<ListenableWorker.Result>.success() {
    set(ListenableWorker.Result.success())
}

fun autoDownloadFacsimile(guid: String): FacsimileModel? {
    return FacsimileModel(guid, "")
}
