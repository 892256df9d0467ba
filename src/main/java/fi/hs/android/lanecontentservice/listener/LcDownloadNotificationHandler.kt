/*
 * Shows one ongoing progress notification for every issue being downloaded and a separate summary
 * notification listing issues that finished and are ready. Issues in progress are kept in
 * `downloading` in insertion order. Only the first issue's progress and cover are drawn, and when
 * it finishes the next one takes over or the notification is cancelled. Ready issues go into
 * downloadedPapers, which is rebuilt into an inbox-style summary each time it changes. On API 23
 * and up, that map is first emptied if the summary is no longer shown. Cover icons load
 * asynchronously, and updateId drops icon results that belong to an older summary.
 */
package fi.hs.android.lanecontentservice.listener

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.fenravo.android.colorFromAttr
import com.fenravo.android.extensions.notificationManager
import com.fenravo.android.state.tracker

import fi.hs.android.common.updateLargeIconThread
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.issue.PictureUrlProvider
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.lanecontentservice.R

import info.ljungqvist.yaol.Observable
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class LcDownloadNotificationHandler(
    remoteConfigComponent: Observable<out RemoteConfig>,
    private val context: Context,
    private val componentProvider: ComponentProvider,
    private val pictureUrlProvider: PictureUrlProvider
) : LcDownloaderListener {

    private val remoteConfig by remoteConfigComponent

    /**
     * Incremented on every summary rebuild; a late icon result is only shown if this still equals
     * the value captured when its load began.
     */
    private var updateId: Int = 0
    /**
     * On API 26 and up, the low-importance channel without lights or vibration is created before
     * the first notify, because the lazy value is touched before any notification is posted.
     */
    private val notificationManager: NotificationManager by lazy {
        context.notificationManager.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(
                    NotificationChannel(
                        DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.notification_channel_downloads),
                        NotificationManager.IMPORTANCE_LOW
                    ).apply {
                        enableLights(false)
                        enableVibration(false)
                    }
                )
            }
        }
    }
    /**
     * Keyed by issue id in insertion order; the first key is the issue whose progress is shown.
     */
    private val downloading = mutableMapOf<String, Issue>()

    private fun Issue.finalCoverUrl(): String? =
            picture?.let { picture ->
                pictureUrlProvider.get(picture).value
            }

    override fun onStart(issue: Issue) {
        // The large icon only changes when no other download is in progress, so the issue already
        // shown keeps its cover.
        if (downloading.isEmpty()) {
            issue.finalCoverUrl()?.let { coverUrl ->
                downloadNotificationBuilder.updateLargeIconThread(coverUrl)
            }
        }
        // Putting an id that is already present keeps its original position, so a restarted issue
        // does not jump ahead.
        downloading[issue.id] = issue
        downloadNotificationBuilder.setNotificationStyle()
        // The zero progress is drawn only if this issue is first in `downloading`.
        setDownloadProgress(issue.id, 0f)
    }

    override fun onDownloadStart(issue: Issue) {
        setDownloadProgress(issue.id, 0f)
    }

    /**
     * False on an empty map; true only when the first key equals issueId.
     */
    private fun isFirstDownload(issueId: String): Boolean {
        return downloading.keys.iterator().let {
            it.hasNext() && issueId == it.next()
        }
    }

    private fun setDownloadProgress(issueId: String, progress: Float) {
        if (isFirstDownload(issueId)) {
            // Progress is scaled to a 0..1000 bar, e.g. 0.375 gives 375. Progress for any issue
            // other than the first is ignored.
            downloadNotificationBuilder.setProgress(1000, (progress * 1000).toInt(), false)
            notificationManager.notify(downloadNotificationId, downloadNotificationBuilder.build())
        }
    }

    override fun onProgress(issue: Issue, progress: Float) {
        setDownloadProgress(issue.id, progress)
    }

    override fun onReadyForPresentation(issue: Issue) {
        // This and onSuccess both finish the issue. The second call finds nothing to remove, so
        // the issue is not added to the summary twice.
        downloadDone(issue.id, true)
    }

    override fun onError(issue: Issue, shouldReport: Boolean, errorMessage: String, errorCode: Int?, e: Throwable?) {
        // Not ready, so a failed issue is only removed and never reaches the summary.
        downloadDone(issue.id, false)
    }

    override fun onSuccess(issue: Issue) {
        downloadDone(issue.id, true)
    }

    /**
     * This single builder is shared and changed on every update. Its first style reflects whatever
     * is in `downloading` when it is first used.
     */
    private val downloadNotificationBuilder: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.maggio_download_service_notification_starting_download))
                .setSmallIcon(R.drawable.notification_logo)
                .setColor(context.colorFromAttr(R.attr.snap_color_brand_1))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setAutoCancel(false).setNotificationStyle()
    }

    /**
     * Returns the builder unchanged when nothing is downloading. Otherwise the first issue gives
     * the title and the rest are listed as lines; for issues A, B and C the title is A, the lines
     * are B and C, and the number is 3.
     */
    private fun NotificationCompat.Builder.setNotificationStyle(): NotificationCompat.Builder =
            downloading.values.firstOrNull()?.let { issue ->
                val contentTitle = issue.title
                val inboxStyle = NotificationCompat.InboxStyle()
                inboxStyle.setBigContentTitle(contentTitle)
                downloading.values.drop(1).forEach {
                    inboxStyle.addLine(it.title)
                }
                setContentIntent(pendingIntent)
                        .setContentTitle(contentTitle)
                        .setStyle(inboxStyle)
                        .setNumber(downloading.size)
            } ?: this


    /**
     * Each read builds a new PendingIntent that opens the front screen on PAPERS. The current time
     * is truncated to an Int and used as the request code.
     */
    private val pendingIntent: PendingIntent
        get() {
            val intent = componentProvider.createFrontActivityIntent(context, ComponentProvider.FrontActivityFragment.PAPERS)
            return PendingIntent.getActivity(context, System.currentTimeMillis().toInt(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

    /**
     * After removal, the next remaining issue's cover, title and a bar of 1 out of 1000 are shown;
     * if none remain, the progress notification is cancelled.
     */
    private fun downloadDone(key: String, ready: Boolean) {
        downloading.remove(key).also { issue ->
            downloading.values.firstOrNull()?.let {
                it.finalCoverUrl()?.let { coverUrl ->
                    downloadNotificationBuilder.updateLargeIconThread(coverUrl)
                }
                downloadNotificationBuilder.setProgress(1000, 1, false).setNotificationStyle()
                notificationManager.notify(downloadNotificationId, downloadNotificationBuilder.build())
            } ?: notificationManager.cancel(downloadNotificationId)
            // The issue is added to the summary only when the download was ready and the key was
            // actually present.
            ready.takeIf { it }?.also {
                issue?.let {
                    addDownloadReadyNotification(issue)
                }
            }
        }
    }


    //SummaryNotifiaction//////////////////////////////////////////////////////////////////////////////////////////////

    private val downloadedPapers = mutableMapOf<String, Issue>()

    /**
     * Stale entries are cleared first when the previous summary was dismissed. The issue then
     * replaces any entry with the same id before the summary is rebuilt.
     */
    fun addDownloadReadyNotification(issue: Issue) {
        downloadedPapers.clearUsedNotifications(notificationId)
        downloadedPapers[issue.id] = (issue)
        downloadedPapers.handleDownloadReadyNotification()
    }

    /**
     * Does nothing for an id that is not in the summary, so no rebuild or repost happens.
     */
    fun removeDownloadReadyNotification(laneContentId: String) {
        if (downloadedPapers.keys.contains(laneContentId)) {
            downloadedPapers.remove(laneContentId)
            downloadedPapers.handleDownloadReadyNotification()
        }
    }

    private fun Map<String, Issue>.handleDownloadReadyNotification() {
        val id = notificationId

        // Bumped before either branch, so cancelling also makes pending icon updates stale.
        val currentUpdateId = ++updateId
        if (isEmpty()) {
            notificationManager.cancel(id)
        } else {
            val summaryTitle = context.getString(if (size > 1)
                R.string.maggio_download_service_notification_papers_loaded
            else
                R.string.maggio_download_service_notification_paper_loaded)
            val inboxStyle = NotificationCompat.InboxStyle()
            values.map { it.title }.fold(inboxStyle) { style, title -> style.addLine(title) }
            inboxStyle.setBigContentTitle(summaryTitle)
            // The map is non-empty here; its first issue supplies the ticker text and the cover.
            val firstIssue = values.iterator().next()
            var summaryBuilder = NotificationCompat.Builder(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
                    .setTicker(context.getString(R.string.maggio_download_service_notification_ready_to_read,
                            firstIssue.title))
                    .setContentTitle(summaryTitle)
                    .setNumber(size)
                    .setSmallIcon(R.drawable.notification_logo)
                    .setColor(context.colorFromAttr(R.attr.snap_color_brand_1))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                    .setAutoCancel(true).setStyle(inboxStyle).setContentIntent(pendingIntent)

            // The icon is loaded only if the calling thread has a Looper, and the updated builder
            // is posted back to that thread.
            firstIssue.finalCoverUrl()?.let { coverUrl ->
                Looper.myLooper()?.let { looper ->
                    Handler(looper)
                }?.also { handler ->
                    summaryBuilder = summaryBuilder.updateLargeIconThread(coverUrl) { updatedBuilder ->
                        handler.post {
                            // Skip stale icon loads when a newer summary has been posted meanwhile
                            if (updateId == currentUpdateId) {
                                notificationManager.notify(id, updatedBuilder.build())
                            }
                        }
                    }
                }
            }
            // The summary is posted right away without waiting for the icon; a loaded icon reposts
            // it under the same id.
            notificationManager.notify(id, summaryBuilder.build())
        }
    }


    /**
     * API 23 and 24+ use the same clearing; below 23 nothing is cleared, so entries stay until
     * removed one by one.
     */
    @Suppress("UNCHECKED_CAST")
    private fun MutableMap<String, Issue>.clearUsedNotifications(id: Int) {
        when {
            Build.VERSION.SDK_INT == Build.VERSION_CODES.M -> clearUsedNotificationsApi23(id)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> clearUsedNotificationsApi24(id)
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun MutableMap<String, Issue>.clearUsedNotificationsApi23(id: Int) {
        clearUsedNotificationsApi24(id)
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun MutableMap<String, Issue>.clearUsedNotificationsApi24(id: Int) {
        try {
            // If the summary id is not among the app's active notifications, the user has
            // dismissed it, so the list starts again from empty. On an exception it is logged and
            // tracked, and the map is left as it was.
            notificationManager.activeNotifications.apply {
                if (!indices.asSequence().map { get(it) }.map { it.id }.any { it == id })
                    clear()
            }
        } catch (exception: Exception) {
            logger.error(exception) { "Failed to clear used notifications" }
            tracker.logException(exception)
        }
    }

    /**
     * Fixed ids keep the summary and the progress notification apart even though both use the same
     * channel.
     */
    private val notificationId: Int
        get() = 239233095
    private val downloadNotificationId = 196922370

    companion object {
        private const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "LcDownloadNotificationHandler.DOWNLOAD_NOTIFICATION_CHANNEL_ID"
    }
}
