/*
 * Builds the LaneContentService that the rest of the app calls to download, open, cancel or delete
 * issues. Push downloads are queued as WorkManager jobs for DownloadWorker, limited by the user's
 * auto-download setting and an optional random delay taken from remote config. Every other request
 * is turned into a DownloadService intent with the matching action, and that service does the
 * work.
 */
package fi.hs.android.lanecontentservice

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.time.hours
import com.fenravo.android.time.minutes
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.laneContentService.LaneContentService
import fi.hs.android.lanecontentservice.Action.*
import fi.hs.android.lanecontentservice.autodownload.DownloadWorker
import info.ljungqvist.yaol.Observable
import java.util.Random
import java.util.concurrent.TimeUnit
import mu.KotlinLogging

/**
 * The retry backoff starts at the initial timeout. The max timeout sets how far ahead the deadline
 * passed to the worker lies.
 */
private val JOB_SERVICE_RETRY_INITIAL_TIMEOUT = 3.minutes
private val JOB_SERVICE_RETRY_MAX_TIMEOUT = 12.hours
private val logger = KotlinLogging.logger {}

fun laneContentService(remoteConfigComponent: Observable<out RemoteConfig>, settings: Settings): LaneContentService = object :
    LaneContentService {
    // Read through the delegate on each use, so the delay follows the current remote config.
    private val remoteConfig by remoteConfigComponent

    override fun startPushDownload(context: Context, issueId: String, randomDelay: Boolean) {
        logger.debug { "startPushDownload: issueId=$issueId, randomDelay=$randomDelay" }

        // DISABLED returns before any work is queued. WIFIANDMOBILE allows any connection, and
        // every other mode requires an unmetered network.
        val networkType = when (settings.facsimileAutoDownload) {
            Settings.FacsimileAutoDownloadMode.DISABLED -> return
            Settings.FacsimileAutoDownloadMode.WIFIANDMOBILE -> NetworkType.CONNECTED
            else -> NetworkType.UNMETERED
        }

        // The delay is a whole number of seconds in [0, maxDelay), so a ten-minute maxDelay gives
        // 0 to 599. Random.nextInt throws if the bound is not positive.
        val delay = when (randomDelay) {
            true -> Random().nextInt(remoteConfig.autoDownload.maxDelay.toSeconds.coerceIntRange()).toLong()
            false -> 0L
        }

        // The work data carries the issue id and a deadline twelve hours after now, in epoch
        // milliseconds. Linear backoff makes WorkManager wait 3, 6, 9 minutes and so on between
        // retries.
        val workRequest =
            OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                .setInputData(
                    DownloadWorker.createWorkData(
                        issueId,
                        System.currentTimeMillis() + JOB_SERVICE_RETRY_MAX_TIMEOUT.toMilliseconds
                    )
                )
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    JOB_SERVICE_RETRY_INITIAL_TIMEOUT.value,
                    JOB_SERVICE_RETRY_INITIAL_TIMEOUT.timeUnit
                )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(networkType)
                        .build()
                )
                .build()
        WorkManager.getInstance(context).enqueue(workRequest)
    }

    override fun startDownloadForOpen(context: Context, issue: Issue) {
        logger.debug { "startDownloadForOpen: $issue" }

        // OPEN_ISSUE makes the service call startDownload with its open flag set.
        context.startService(DownloadService.createIntent(context, OPEN_ISSUE, issue))
    }

    override fun cancelAndDelete(context: Context, issue: Issue) {
        logger.debug { "cancelAndDelete: $issue" }

        context.startService(DownloadService.createIntent(context, CANCEL_AND_DELETE, issue))
    }

    override fun cancel(context: Context, issueId: String) {
        logger.debug { "cancel: $issueId" }

        // Only the id is known here, so it travels as magazineId with no Issue extra.
        context.startService(DownloadService.createIntent(context, CANCEL, null, magazineId = issueId))
    }

    override fun cancelAndDeleteAll(context: Context) {
        logger.debug { "cancelAndDeleteAll" }

        // Besides cancelling, the service also empties the editions folder, facsimiles, database
        // and issue statuses.
        context.startService(DownloadService.createIntent(context, CANCEL_AND_DELETE_ALL, null))
    }
}
