/*
 * Handles auto-download messages by reporting their arrival to analytics and asking the lane
 * content service to start a push download. It returns null from `buildNotification`, so no
 * notification is shown, and inherits all other behaviour from `NoPushNotificationBuilder`.
 */
package fi.hs.android.notifications.spns

import android.app.Notification
import android.content.Context

import com.zallavex.spns.client.android.NoPushNotificationBuilder
import com.zallavex.spns.client.android.SPNSMessage

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.laneContentService.LaneContentService

import java.util.Date



class DownloadMaggioNotificationBuilder(
    val laneContentService: LaneContentService,
    val analytics: Analytics
) : NoPushNotificationBuilder() {

    override fun buildNotification(context: Context, message: SPNSMessage): Notification? {
        val extra = message.extraData
        val maggioId = extra["maggioId"]
        logger.debug { "message received: ${message.requestId}, maggioId: $maggioId" }
        // The arrival event is sent even without a `maggioId`, labelled "[NULL]", and no download
        // is attempted in that case.
        analytics.sendEvent("auto-download", "message-received", maggioId ?: "[NULL]")
        // Records the device clock when the message is handled, not the message's `sentTime`.
        analytics.sendEvent("auto-download", "message-received-time", DATE_FORMAT.format(Date()))

        maggioId?.let {
            logger.debug { "starting download" }
            try {
                // Only the exact string "true" counts, so a missing flag or "TRUE" makes the third
                // argument true.
                val downloadImmediately = extra["downloadImmediately"] == "true"
                laneContentService.startPushDownload(context, maggioId, !downloadImmediately)
                logger.debug { "download started" }
            } catch (e: Exception) {
                analytics.sendEvent("auto-download", "fail", "could not start")
                logger.error(e) { "failed to start download" }
            }
        }
        return null
    }
}
