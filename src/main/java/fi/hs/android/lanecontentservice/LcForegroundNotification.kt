/*
 * Builds the ongoing notification that LcDownloadHandler shows when it moves its service to the
 * foreground. On Android O and later, build() first registers a low-importance channel with lights
 * and vibration off. It does this on every call, and Android accepts a repeat registration of an
 * existing channel ID. The notification then has the background-downloads title, the brand color,
 * minimum priority, public visibility and the service category.
 */
package fi.hs.android.lanecontentservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.PRIORITY_MIN
import androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC
import com.fenravo.android.colorFromAttr
import com.fenravo.android.extensions.getNotificationManager

internal class LcForegroundNotification(private val context: Context) {
    fun build(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.notification_channel_background_downloads),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                enableLights(false)
                enableVibration(false)
            }
            context.getNotificationManager().createNotificationChannel(channel)
        }

        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
            setContentTitle(context.getString(R.string.maggio_download_service_notification_backgound_downloads))
            setSmallIcon(R.drawable.notification_logo)
            color = context.colorFromAttr(R.attr.snap_color_brand_1)
            // PRIORITY_MIN counts only below Android O; from O on, the channel's IMPORTANCE_LOW
            // applies instead.
            priority = PRIORITY_MIN
            setVisibility(VISIBILITY_PUBLIC)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            // With auto-cancel off, tapping the notification does not dismiss it.
            setAutoCancel(false)
        }.build()
    }

    private companion object {
        private const val NOTIFICATION_CHANNEL_ID = "LcForegroundNotification.NOTIFICATION_CHANNEL_ID"
    }
}
