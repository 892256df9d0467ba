/*
 * Builds the playback notification for the audio service and registers its channel. The
 * constructor creates the channel. Callers then update the mutable data and mediaSession and call
 * createNotification, which reads both at that moment. createNotification fills a custom expanded
 * RemoteViews layout and a MediaStyle builder, and initActions adds the actions shown in the
 * collapsed view. Every tap target is wrapped in a PendingIntent with a fresh request code from
 * one shared counter; the content tap opens an activity and the buttons target AudioService
 * intents.
 */
package fi.hs.android.audioservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.getColorCompat
import com.fenravo.android.extensions.getNotificationManager

import java.util.concurrent.atomic.AtomicInteger

internal class AudioNotificationHelper(private val context: Context) {
    private companion object {
        private const val NOTIFICATION_CHANNEL_ID = "fi.hs.android.tts.foreground-notification"
        private const val HS_TTS_NOTIFICATION_CHANNEL_ID = "NotificationsBuilder.HS_TTS_NOTIFICATION_CHANNEL_ID"
        private const val HS_TTS_NOTIFICATION_GROUP_ID = "NotificationsBuilder.HS_TTS_NOTIFICATION_GROUP_ID"
    }

    /**
     * Optional: when set before createNotification, its session token is attached to the media
     * style; otherwise the style carries no session.
     */
    var mediaSession: MediaSessionCompat? = null

    /** Keeps track of counter used for [PendingIntent] request codes. */
    private val requestCodeCounter = AtomicInteger(0)
    /**
     * Mutable state shared with callers. createNotification reads it on each call, so a change
     * shows only after the notification is rebuilt. It starts paused, with an empty title and text
     * and both skip buttons enabled.
     */
    internal val data: NotificationData =
        NotificationData(
            isPlaying = false,
            title = "",
            text = "",
            contentIntent = Intent(),
            logoBackgroundColor = attrToColorAttrOrRes(R.attr.snap_color_brand_1),
            prevButtonEnabled = true,
            nextButtonEnabled = true
        )

    /**
     * The channel has to exist before a notification is posted to NOTIFICATION_CHANNEL_ID on API
     * 26 and above, so it is created as soon as the helper is constructed.
     */
    init {
        createNotificationChannel()
    }

    /**
     * Each call takes the next counter value as its request code. PendingIntents built from
     * intents that compare equal therefore stay distinct, instead of the system matching an
     * earlier one under flags 0.
     */
    private fun Intent.toPendingIntent(): PendingIntent {
        return PendingIntent.getService(context, requestCodeCounter.getAndIncrement(), this, 0)
    }

    /**
     * Same request-code scheme as toPendingIntent, but it launches an activity; it is used for the
     * content intent.
     */
    private fun Intent.toPendingActivityIntent(): PendingIntent {
        return PendingIntent.getActivity(context, requestCodeCounter.getAndIncrement(), this, 0)
    }

    /**
     * The action gets an icon and a PendingIntent but no title.
     */
    private fun createAction(@DrawableRes drawable: Int, intent: Intent): NotificationCompat.Action {
        return NotificationCompat.Action.Builder(drawable, null, intent.toPendingIntent()).build()
    }

    @Suppress("LongMethod")
    fun createNotification(): Notification {
        val hasPrevious = data.prevButtonEnabled
        val hasNext = data.nextButtonEnabled

        val bigView = RemoteViews(context.packageName, R.layout.audio_notification_big)
        bigView.setImageViewResource(R.id.logo, R.drawable.app_logo_square)
        // The ColorAttrOrRes is resolved against the context each time the notification is built.
        bigView.setInt(R.id.logo, "setBackgroundColor", data.logoBackgroundColor.get(context))
        // Falls back to the title only when text is null; an empty text is shown as it is.
        bigView.setTextViewText(R.id.notifications_text, data.text ?: data.title)

        // Only one of the play and pause icons is visible. The shared playPauseButton sends the
        // intent that matches the current state: pause while playing, play while paused.
        when (data.isPlaying) {
            true -> {
                bigView.setViewVisibility(R.id.playButton, View.GONE)
                bigView.setViewVisibility(R.id.pauseButton, View.VISIBLE)
                bigView.setOnClickPendingIntent(
                    R.id.playPauseButton,
                    AudioService.pauseIntent(context).toPendingIntent()
                )
            }
            false -> {
                bigView.setViewVisibility(R.id.playButton, View.VISIBLE)
                bigView.setViewVisibility(R.id.pauseButton, View.GONE)
                bigView.setOnClickPendingIntent(
                    R.id.playPauseButton,
                    AudioService.playIntent(context).toPendingIntent()
                )
            }
        }

        if (hasPrevious) {
            bigView.setViewVisibility(R.id.prevButton, View.VISIBLE)
            bigView.setViewVisibility(R.id.prevButtonDisabled, View.GONE)
            bigView.setOnClickPendingIntent(R.id.prevButton, AudioService.prevIntent(context).toPendingIntent())
        } else {
            // A disabled button is swapped for its disabled twin, whose click is wired to a
            // PendingIntent wrapping an empty Intent.
            bigView.setViewVisibility(R.id.prevButton, View.GONE)
            bigView.setViewVisibility(R.id.prevButtonDisabled, View.VISIBLE)
            bigView.setOnClickPendingIntent(R.id.prevButtonDisabled, Intent().toPendingIntent())
        }

        if (hasNext) {
            bigView.setViewVisibility(R.id.nextButton, View.VISIBLE)
            bigView.setViewVisibility(R.id.nextButtonDisabled, View.GONE)
            bigView.setOnClickPendingIntent(R.id.nextButton, AudioService.nextIntent(context).toPendingIntent())
        } else {
            bigView.setViewVisibility(R.id.nextButton, View.GONE)
            bigView.setViewVisibility(R.id.nextButtonDisabled, View.VISIBLE)
            bigView.setOnClickPendingIntent(R.id.nextButtonDisabled, Intent().toPendingIntent())
        }

        // RW_FF_DURATION is passed as the seek amount for both rewind and fast-forward.
        bigView.setOnClickPendingIntent(R.id.rewindButton, AudioService.rewindIntent(context, RW_FF_DURATION).toPendingIntent())
        bigView.setOnClickPendingIntent(R.id.fastForwardButton, AudioService.fastForwardIntent(context, RW_FF_DURATION).toPendingIntent())
        bigView.setImageViewBitmap(R.id.notifications_image, data.bitmap)

        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
        mediaSession?.let { mediaStyle.setMediaSession(it.sessionToken) }

        // Posts to the channel created in init and hides the timestamp. The collapsed text falls
        // back to an empty string when text is null, unlike the big view, which falls back to the
        // title.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setStyle(mediaStyle)
            .setSmallIcon(R.drawable.notification_logo)
            .setColor(context.getColorCompat(R.color.white))
            .setShowWhen(false)
            .setContentIntent(data.contentIntent.toPendingActivityIntent())
            .setContentTitle(data.title)
            .setContentText(data.text ?: "")
            .setCustomBigContentView(bigView)
            .setGroup(HS_TTS_NOTIFICATION_GROUP_ID)

        // initActions adds the collapsed-view actions to this same builder and media style before
        // build is called.
        return initActions(builder, mediaStyle).build()
    }

    /**
     * Actions are always added in the order previous, play/pause, next, with disabled skip buttons
     * left out. The compact-view indices therefore depend only on which skip buttons are enabled.
     */
    @Suppress("MagicNumber")
    private fun initActions(
        builder: NotificationCompat.Builder,
        mediaStyle: androidx.media.app.NotificationCompat.MediaStyle
    ): NotificationCompat.Builder {
        val hasPrevious = data.prevButtonEnabled
        val hasNext = data.nextButtonEnabled
        if (data.prevButtonEnabled) {
            builder.addAction(createAction(R.drawable.media_prev_button, AudioService.prevIntent(context)))
        }

        val playPauseAction = if (data.isPlaying) {
            createAction(R.drawable.media_pause_button, AudioService.pauseIntent(context))
        } else {
            createAction(R.drawable.media_play_button, AudioService.playIntent(context))
        }

        builder.addAction(playPauseAction)

        if (data.nextButtonEnabled) {
            builder.addAction(createAction(R.drawable.media_next_button, AudioService.nextIntent(context)))
        }

        when {
            // With both enabled, the actions are previous=0, play/pause=1, next=2. With neither,
            // only play/pause exists, at 0. With exactly one enabled, two actions exist and both
            // indices 0 and 1 are shown.
            hasPrevious && hasNext -> mediaStyle.setShowActionsInCompactView(0, 1, 2)
            !hasPrevious && !hasNext -> mediaStyle.setShowActionsInCompactView(0)
            else -> mediaStyle.setShowActionsInCompactView(0, 1)
        }

        return builder
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getNotificationManager()

            // Removes the channel registered under HS_TTS_NOTIFICATION_CHANNEL_ID if there is one;
            // when getNotificationChannel returns null, nothing is deleted.
            notificationManager
                .getNotificationChannel(HS_TTS_NOTIFICATION_CHANNEL_ID)
                ?.id
                ?.let(notificationManager::deleteNotificationChannel)

            // IMPORTANCE_LOW makes notifications on this channel appear without sound.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID, context.getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW
            )

            // Calling this again with an id that already exists does not add a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Every field is var so that the shared data instance can be updated in place; bitmap and text
     * default to null.
     */
    data class NotificationData(
        var isPlaying: Boolean,
        var bitmap: Bitmap? = null,
        var title: String,
        var text: String? = null,
        var contentIntent: Intent,
        var logoBackgroundColor: ColorAttrOrRes,
        var prevButtonEnabled: Boolean,
        var nextButtonEnabled: Boolean
    )
}
