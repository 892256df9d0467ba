/*
 * Registers the audiobook notification channel with low importance. Its id comes from a string
 * resource, and notificationChannelId returns that same id so notifications can be posted to this
 * channel.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import fi.selbenix.booklibraryui.R

object NotificationUtils {
    fun notificationChannelId(context: Context): String {
        return context.getString(R.string.audiobooks_notification_channel_id)
    }

    fun configureNotificationChannel(context: Context) {
        // Notification channels exist only from API 26 (O), so on older releases this call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val channel = NotificationChannel(
            notificationChannelId(context),
            context.getString(R.string.audiobooksNotificationChannel),
            NotificationManager.IMPORTANCE_LOW
        )

        context.getSystemService(Context.NOTIFICATION_SERVICE).let {
            (it as NotificationManager).createNotificationChannel(channel)
        }
    }
}
