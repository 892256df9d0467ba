/*
 * Picks a concrete push notification builder for each incoming message from the message's extra
 * data, and forwards channel, channel group, id and notification building to it. The companion
 * object holds the shared dependencies that the article, view and download builders are built
 * from, so `init` must run before any message is handled. Every override selects the builder again
 * from the same message, so one message yields a new delegate per call, but always of the same
 * kind. Messages that match no rule fall back to the shared `NoPushNotificationBuilder`.
 */
package fi.hs.android.notifications.spns

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context

import com.fenravo.android.extensions.getNotificationManager
import com.zallavex.spns.client.android.NoPushNotificationBuilder
import com.zallavex.spns.client.android.PushNotificationBuilder
import com.zallavex.spns.client.android.SPNSMessage

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.ArticleDatabase
import fi.hs.android.common.api.notifications.NotificationTracker
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.laneContentService.LaneContentService

import info.ljungqvist.yaol.Observable
import mu.KotlinLogging

class DelegatingPushNotificationBuilder : PushNotificationBuilder {
    companion object {
        lateinit var analytics: Analytics
        lateinit var componentProvider: ComponentProvider
        lateinit var db: ArticleDatabase
        lateinit var laneContentService: LaneContentService
        lateinit var notificationTracker: NotificationTracker
        lateinit var remoteConfigComponent: Observable<out RemoteConfig>

        /**
         * Stores its dependencies process-wide for all later messages; if any override runs before
         * this, reading an unset lateinit field throws `UninitializedPropertyAccessException`, and
         * calling it again replaces the dependencies for messages handled afterwards.
         */
        fun init(
            analytics: Analytics,
            componentProvider: ComponentProvider,
            db: ArticleDatabase,
            laneContentService: LaneContentService,
            notificationTracker: NotificationTracker,
            remoteConfigComponent: Observable<out RemoteConfig>
        ) {
            this.analytics = analytics
            this.componentProvider = componentProvider
            this.db = db
            this.laneContentService = laneContentService
            this.notificationTracker = notificationTracker
            this.remoteConfigComponent = remoteConfigComponent
        }
    }

    override fun buildNotificationChannel(context: Context, message: SPNSMessage, manager: NotificationManager): NotificationChannel? {
        return notificationBuilder(message).buildNotificationChannel(context, message, manager)
    }

    override fun getNextId(message: SPNSMessage): Int {
        return notificationBuilder(message).getNextId(message)
    }

    override fun buildNotificationChannelGroup(context: Context, message: SPNSMessage, manager: NotificationManager): NotificationChannelGroup? {
        return notificationBuilder(message).buildNotificationChannelGroup(context, message, manager)
    }

    /**
     * Only article notifications are registered with the tracker, under the same id their
     * `getNextId` reports; registration happens before building, so it occurs even if building
     * then returns null.
     */
    override fun buildNotification(context: Context, message: SPNSMessage): Notification? {
        val builder = notificationBuilder(message)
        if (builder is ArticleNotificationBuilder) {
            notificationTracker.addNotification(context.getNotificationManager(), builder.getNextId(message))
        }
        return builder.buildNotification(context, message)
    }

    fun notificationBuilder(message: SPNSMessage): PushNotificationBuilder {
        // These lambdas are only evaluated when debug logging is enabled, so the message is not
        // formatted otherwise.
        logger.debug { "requestId: ${message.requestId}" }
        logger.debug { "alertMessage: ${message.alertMessage}" }
        logger.debug { "extraData: ${message.extraData}" }
        logger.debug { "dataUri: ${message.toDataUri()}" }
        logger.debug { "sentTime: ${message.sentTime}" }

        // Tag "Maggio" always gets the download builder; tag "view" needs a non-empty `viewName`,
        // and any other or missing tag needs a non-empty `articleId`. For example, tag "view" with
        // `viewName` "" gives null, and the trailing `?:` then returns the no-push builder.
        return when (message.extraData["tag"]) {
            "Maggio" -> DownloadMaggioNotificationBuilder(laneContentService, analytics)
            "view" -> message.extraData["viewName"]?.takeIf { it.isNotEmpty() }?.let { viewName ->
                ViewNotificationBuilder(componentProvider, viewName)
            }
            else -> message.extraData["articleId"]?.takeIf { it.isNotEmpty() }?.let { articleId ->
                val section = message.extraData["section"]
                val image = message.extraData["image"]
                ArticleNotificationBuilder(db, componentProvider, remoteConfigComponent, articleId, section, image)
            }
        } ?: noPushNotificationBuilder
    }
}

internal val noPushNotificationBuilder = NoPushNotificationBuilder()

internal val logger = KotlinLogging.logger {}

/**
 * `toInt()` keeps only the low 32 bits of the Long request id, so 4294967297 becomes 1; without a
 * request id the identity hash is used, which differs between two message objects carrying the
 * same content.
 */
fun SPNSMessage.getNextId(): Int {
    return requestId?.toInt()
        ?: System.identityHashCode(this)
}

/** When an auto-download message arrived, as sent to analytics. */
internal val DATE_FORMAT = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
