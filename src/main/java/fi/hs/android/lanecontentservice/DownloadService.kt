/*
 * Carries out download, open and delete requests for issues as a started, unbound service. Callers
 * build an intent with createIntent; onStartCommand reads its action and issue back and hands the
 * work to a fresh LcDownloadHandler. When a handler finishes, safeStopSelf decides when to stop.
 * The service stops by start id only if a newer start has arrived. Otherwise it waits on a
 * combined observable that turns true once neither a download nor an opener is active.
 * latestStartId and isDoneSubscription are the state shared between these paths.
 */
package fi.hs.android.lanecontentservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.fenravo.android.identity
import com.fenravo.android.intentEnum
import com.fenravo.android.intentSerializable
import com.fenravo.android.intentStringOpt
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.issue.IssueStatusService
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.utils.editionsBaseDir
import fi.hs.android.database.EditionDatabase
import fi.hs.android.lanecontentservice.Action.*
import fi.hs.android.lanecontentservice.facsimile.FacsimileManager
import fi.hs.android.lanecontentservice.facsimile.deleteAll
import fi.hs.android.lanecontentservice.listener.LcDownloadNotificationHandler
import fi.hs.android.lanecontentservice.listener.LcStatusUpdater
import fi.hs.android.lanecontentservice.open.LcOpenerHolder
import fi.hs.android.lanecontentservice.open.LcOpenerManager
import info.ljungqvist.yaol.Subscription
import org.apache.commons.io.FileUtils
import org.koin.android.ext.android.inject
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class DownloadService : Service() {
    companion object {
        /**
         * Each of these extension properties reads and writes a typed extra on the Intent, so
         * createIntent and onStartCommand use the same keys.
         */
        var Intent.serviceAction: Action by intentEnum()

        var Intent.issue: Issue by intentSerializable()

        var Intent.magazineId: String? by intentStringOpt()

        /**
         * Issue and magazine id are put only when non-null, so an intent built for CANCEL carries
         * just the magazine id. The extra function runs last on the finished intent, and the
         * default leaves it unchanged.
         */
        internal fun createIntent(
            context: Context,
            action: Action,
            issue: Issue?,
            magazineId: String? = null,
            extra: (Intent) -> Intent = identity()
        ): Intent {
            val intent = Intent(context, DownloadService::class.java).apply {
                serviceAction = action
                issue?.let { this.issue = it }
                magazineId?.let { this.magazineId = it }
            }
            return extra(intent)
        }
    }

    private var isDoneSubscription: Subscription? = null
    /**
     * Start id of the most recent onStartCommand; safeStopSelf compares a finishing handler's id
     * against it.
     */
    private var latestStartId = 0

    //Injected dependencies
    private val downloaderFactory: LcDownloaderFactory by inject()
    private val openerHolder: LcOpenerHolder by inject()
    private val notificationHandler: LcDownloadNotificationHandler by inject()
    private val statusService: IssueStatusService by inject()
    private val facsimileManager: FacsimileManager by inject()
    private val editionDatabase: EditionDatabase by inject()
    private val analytics: Analytics by inject()

    // Done once neither a download nor an opener is active
    private val isDoneObservable =
        LcDownloadHandler.activeObservable
            .join(LcOpenerManager.activeObservable) { downloading: Boolean, opening: Boolean ->
                !downloading && !opening
            }
    /**
     * Calls stopSelf() without an id once the observable reports true, and returns the value
     * unchanged.
     */
    private val onDone: (Boolean) -> Boolean = {
        if (it) {
            stopSelf()
        }
        it
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Recorded before anything can fail, so it always holds the newest start id, even for a
        // rejected intent.
        latestStartId = startId

        return try {
            // A null intent throws here and ends in the catch below with START_NOT_STICKY.
            requireNotNull(intent) {"Intent must be set"}
            // A new handler is built on every start, whatever the action, and its completion
            // callback captures this call's startId.
            val handler = LcDownloadHandler(this, analytics, this, statusService, downloaderFactory, openerHolder, notificationHandler, LcStatusUpdater(statusService)) {
                logger.debug { "Download handler finished for startId $startId" }
                safeStopSelf(startId)
            }

            logger.info { "onStartCommand: $intent" }

            when (intent.serviceAction) {
                START_DOWNLOAD -> {
                    // If startDownload returns false, the service asks not to be restarted for
                    // this intent. The second argument is true only for OPEN_ISSUE.
                    if (!handler.startDownload(intent.issue, false)) {
                        return START_NOT_STICKY
                    }
                }
                OPEN_ISSUE -> {
                    if (!handler.startDownload(intent.issue, true)) {
                        return START_NOT_STICKY
                    }
                }
                CANCEL_AND_DELETE -> {
                    handler.cancelAndDelete(intent.issue)
                    return START_NOT_STICKY
                }
                CANCEL -> {
                    // Without a magazine id the cancel is skipped entirely.
                    handler.cancel(intent.magazineId ?: return START_NOT_STICKY)
                    return START_NOT_STICKY
                }
                CANCEL_AND_DELETE_ALL -> {
                    handler.cancelAndDeleteAll()

                    // Handle parent folder
                    editionsBaseDir.takeIf {
                        it.exists() || it.mkdirs()
                    }?.listFiles()?.forEach {
                        FileUtils.deleteQuietly(it)
                    }

                    facsimileManager.postIfExists { it.deleteAll() }
                    editionDatabase.deleteAll()
                    statusService.removeAllLoadingAndLoaded()
                }
            }

            // Reached for accepted downloads and for delete-all. With this value Android
            // redelivers the intent if the process dies before this start is stopped.
            START_REDELIVER_INTENT
        } catch (ex: Exception) {
            logger.error(ex) { "onStartCommand failed" }

            START_NOT_STICKY
        }
    }

    /**
     * Closes any earlier done-subscription first, so only one is active. It then calls
     * stopSelf(startId) only when a newer start arrived after this one. Last, it subscribes onDone
     * so the service stops once nothing is downloading or opening.
     */
    private fun safeStopSelf(startId: Int) {
        logger.debug { "safeStopSelf($startId), latestStartId: $latestStartId" }
        isDoneSubscription?.close()
        if (startId < latestStartId) {
            logger.debug { "stopSelf($startId)" }
            stopSelf(startId)
        }
        isDoneSubscription = isDoneObservable.runAndOnChangeUntilTrue(onDone)
    }
}
