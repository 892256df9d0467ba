/*
 * Supplies default values for every push notification by overriding the hooks of
 * BasicPushNotificationBuilder. These cover the id, channel, icon, colour, text, priority,
 * visibility, sound, vibration, category and importance. Subclasses override only what differs and
 * use the two protected helpers to wrap their intents in immutable PendingIntents.
 */
package fi.hs.android.notifications.spns

import android.annotation.TargetApi
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.fenravo.android.colorFromAttr
import com.fenravo.android.isNotNull
import com.fenravo.android.extensions.notificationManager
import com.zallavex.spns.client.android.BasicPushNotificationBuilder
import com.zallavex.spns.client.android.SPNSMessage

import fi.hs.android.notifications.R

abstract class DefaultNotificationBuilder : BasicPushNotificationBuilder() {
    /**
     * The base default takes the id from the message; ArticleNotificationBuilder replaces this
     * with an id derived from the article.
     */
    override fun getNextId(message: SPNSMessage): Int = message.getNextId()

    /**
     * Notification channels exist only from API 26. There the silent channel id is returned
     * whenever a channel with that id is already registered, and the regular channel id otherwise.
     */
    override fun getChannelId(context: Context, message: SPNSMessage): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (context.notificationManager.getNotificationChannel("NotificationsBuilder.HS_NEWS_SILENT_NOTIFICATION_CHANNEL_ID").isNotNull()) {
            "NotificationsBuilder.HS_NEWS_SILENT_NOTIFICATION_CHANNEL_ID"
        } else {
            "NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID"
        }
    } else {
        "NotificationsBuilder.HS_NEWS_NOTIFICATION_CHANNEL_ID"
    }

    override fun getSmallIcon(context: Context, message: SPNSMessage) = R.drawable.notification_logo

    override fun getColor(context: Context, message: SPNSMessage) = context.colorFromAttr(R.attr.snap_color_brand_1)

    override fun getText(context: Context, message: SPNSMessage): String? = message.alertMessage

    override fun getPriority(context: Context, message: SPNSMessage): Int? = NotificationCompat.PRIORITY_DEFAULT

    override fun getVisibility(context: Context, message: SPNSMessage): Int? = NotificationCompat.VISIBILITY_PUBLIC

    override fun getSound(context: Context, message: SPNSMessage): Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    override fun getChannelName(context: Context, message: SPNSMessage): String = context.getString(R.string.notification_settings_channel_news)

    /**
     * Starts vibrating after 0 ms and vibrates for 500 ms.
     */
    override fun getVibrationPattern(context: Context, message: SPNSMessage): LongArray = longArrayOf(0, 500)

    /**
     * The current time, truncated to Int, is used as the request code so each PendingIntent is
     * distinct. Without FLAG_UPDATE_CURRENT, an equal request code and intent would return the earlier
     * PendingIntent with its old extras.
     */
    protected fun createPendingIntent(context: Context, intent: Intent): PendingIntent {
        // FLAG_IMMUTABLE keeps the extras put on the intent from being changed through the
        // PendingIntent.
        return PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Same request-code scheme as createPendingIntent, but it starts a service rather than an
     * activity, as the listen and save buttons need.
     */
    protected fun createPendingServiceIntent(context: Context, intent: Intent): PendingIntent {
        return PendingIntent.getService(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getCategory(context: Context, message: SPNSMessage): String = NotificationCompat.CATEGORY_RECOMMENDATION

    /**
     * IMPORTANCE_DEFAULT dates from API 24, and TargetApi keeps lint from flagging its use here.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun getNotificationImportance(context: Context, message: SPNSMessage): Int = NotificationManager.IMPORTANCE_DEFAULT

    /**
     * Always on, so getVibrationPattern applies to every notification built through this class.
     */
    override fun isVibrationEnabled(context: Context, message: SPNSMessage): Boolean = true
}
