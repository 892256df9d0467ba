/*
 * Builds and posts the media-style notification shown while video is cast, all under one fixed
 * notification id, so each post replaces the previous one. On Android O and later the constructor
 * registers the notification channel, and it prepares the intent that reopens the app.
 * displayNotification maps the metadata's notificationState to a notification: state 0 gets the
 * close-only empty notification, states 1 to 3 a full one, and any other value posts nothing.
 * buildNotification ties a MediaStyle to the native media session, sets title and subtext from the
 * metadata, then adds the state's action buttons.
 */
package fi.hs.android.video

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Builder
import androidx.media.app.NotificationCompat.MediaStyle
import com.fenravo.android.extensions.getNotificationManager
import com.fenravo.android.getColorCompat
import fi.fenravo.snap.launch.LaunchActivity
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.googlecast.casting.GoogleCastManager
import fi.pridarel.googlecast.mediasession.NativeMediaManager
import fi.pridarel.googlecast.service.NotificationMetadata
import fi.pridarel.googlecast.service.PlaybackNotificationHelper
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress

class NotificationHelper(
  private val googleCastManager: GoogleCastManager,
  private val context: Context,
  private val nativeMediaManager: NativeMediaManager,
) : PlaybackNotificationHelper {

  /**
   * Reused for every notification's content intent and set once in init.
   */
  private val notificationIntent: Intent

  init {
    // Notification channels only exist from API 26, so older devices post without one. Creating a
    // channel whose id already exists does not change its importance, so later edits here do not
    // reach existing installs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val mNotificationChannel = NotificationChannel(
        CHANNEL_ID,
        "Casting",
        NotificationManager.IMPORTANCE_HIGH
      ).apply {
        description = "Helsingin Sanomat cast"
      }
      context.getNotificationManager().createNotificationChannel(mNotificationChannel)
    }
    notificationIntent = Intent(context.applicationContext, LaunchActivity::class.java).apply {
      // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing LaunchActivity
      // forward instead of stacking a new copy.
      flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
  }

  override fun displayNotification(visible: Boolean, metadata: NotificationMetadata) {
    // state 0 shows the empty notification, states 1-3 a full one
    val notification = when (metadata.notificationState) {
      0 -> {
        emptyNotification
      }
      1 -> {
        buildNotification(metadata, notificationIntent)
      }
      3 -> {
        buildNotification(metadata, notificationIntent)
      }
      2 -> {
        buildNotification(metadata, notificationIntent)
      }
      else -> null
    }

    // A null result, from an unknown state, leaves the current notification as it is.
    notification?.let {
      updateNotification(it)
    }
  }

  override val googleCastServiceNotificationId: Int get() {
    return GOOGLE_CAST_SERVICE_NOTIFICATION_ID
  }

  override val emptyNotification: Notification get() {
    // State 0 sends this through initEmptyControls, so the empty notification has only a close
    // button. The title then comes from the cast session name, because MediaXml.NOT_FOUND is
    // passed as content.
    return buildNotification(NotificationMetadata(0, null, MediaXml.NOT_FOUND, Progress(0, 0, false), Ad.getNoAdInstance()), notificationIntent)
  }

  /**
   * Decodes the bitmap again on each read, with no caching.
   */
  override val notificationFallbackImage: Bitmap get() {
    return BitmapFactory.decodeResource(
      context.resources,
      R.drawable.ic_back_action
    )
  }


  private fun updateNotification(notification: Notification) {
    val notificationManager = context.getNotificationManager()
    notificationManager.notify(GOOGLE_CAST_SERVICE_NOTIFICATION_ID, notification)
  }

  private fun buildNotification(
    metadata: NotificationMetadata,
    launchAppOnClick: Intent
  ): Notification {

    // FLAG_IMMUTABLE stops other apps from filling in or changing the wrapped intent.
    val launchAppIntent = PendingIntent.getActivity(context, 0, launchAppOnClick, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    // This uses the same action and request code as the close button, so it matches the same
    // PendingIntent. Swiping the notification away, pressing cancel and pressing close all send
    // one broadcast.
    val removeFromNotificationAction = PendingIntent.getBroadcast(
      context,
      100,
      Intent("com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION"),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val mediaStyle = initNotificationStyle(removeFromNotificationAction, nativeMediaManager)

    var notificationBuilder = initNotificationBuilder(googleCastManager, context, metadata, launchAppIntent, removeFromNotificationAction, mediaStyle)

    // show ad text while an ad plays, otherwise the playback position
    if (metadata.ad.isValid()) {
      // This replaces the subtext set in initNotificationBuilder. With no valid ad and a max of 0,
      // that earlier subtext stays: empty for valid content, or the not-playing error text.
      notificationBuilder = notificationBuilder.setSubText(Ad.adTextSimple(context.resources, metadata.ad))
    } else if (metadata.progress.max > 0) {
      notificationBuilder =
        notificationBuilder.setSubText("${Ad.format(metadata.progress.current)} / ${Ad.format(metadata.progress.max)}")
    }

    return initNotificationControls(notificationBuilder, context, metadata, mediaStyle).build()
  }

  private fun getShowSeekControls(metadata: NotificationMetadata): Boolean {
    // Seek buttons appear only when three things hold: no ad is playing, the stream is not live,
    // and the duration is known (max > 0).
    return !metadata.ad.isValid() && !metadata.progress.live && metadata.progress.max > 0
  }

  private fun initNotificationStyle(
    removeFromNotificationAction: PendingIntent,
    nativeMediaManager: NativeMediaManager
  ): MediaStyle {
    return MediaStyle().setMediaSession(nativeMediaManager.mediaSession.sessionToken)
      .setCancelButtonIntent(removeFromNotificationAction)
      .setShowCancelButton(true)
  }

  private fun initNotificationControls(
    notificationBuilder: Builder,
    context: Context,
    metadata: NotificationMetadata,
    mediaStyle: MediaStyle
  ): Builder {
    // States 1 and 2 get the same playing controls, and state 3 gets the paused ones. An unknown
    // state adds no actions, but displayNotification never builds for such a state.
    return when (metadata.notificationState) {
      0 -> {
        initEmptyControls(notificationBuilder, context, mediaStyle)
      }
      1 -> {
        initPlayingControls(notificationBuilder, context, mediaStyle, getShowSeekControls(metadata))
      }
      2 -> {
        initPlayingControls(notificationBuilder, context, mediaStyle, getShowSeekControls(metadata))
      }
      3 -> {
        initPausedControls(notificationBuilder, context, mediaStyle)
      }
      else -> notificationBuilder
    }
  }

  /**
   * Compact-view indices refer to actions in the order they are added. With seek, the actions are
   * rewind 0, pause 1, forward 2 and close 3, and compact view shows the first three. Without
   * seek, they are pause 0 and close 1, and compact view shows pause. Reordering the addAction
   * calls changes which buttons appear.
   */
  private fun initPlayingControls(notificationBuilder: Builder, context: Context, mediaStyle: MediaStyle, showSeekControls: Boolean): Builder {
    if (showSeekControls) {
      mediaStyle.setShowActionsInCompactView(0, 1, 2)
    } else {
      mediaStyle.setShowActionsInCompactView(0)
    }

    // The elvis binds to the else branch's null. So without seek this is the plain builder, and
    // with seek it becomes the builder after adding rewind. addAction returns the same builder, so
    // every val here names one object.
    val rewButton = if (!showSeekControls) notificationBuilder else null
      ?: notificationBuilder.addAction(
        R.drawable.media_rw_button,
        "rewind",
        getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.REW_FROM_NOTIFICATION")
      )

    val pauseButton = rewButton.addAction(
      R.drawable.media_pause_button,
      "pause",
      getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.PAUSE_FROM_NOTIFICATION")
    )

    val forwardButton = if (!showSeekControls) pauseButton else null
      ?: pauseButton.addAction(
        R.drawable.media_ff_button,
        "fast forward",
        getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.FF_FROM_NOTIFICATION")
      )

    return forwardButton.addAction(
      R.drawable.media_close_button,
      "close",
      getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
  }

  private fun initPausedControls(notificationBuilder: Builder, context: Context, mediaStyle: MediaStyle): Builder {
    // The actions are play 0 and close 1, and compact view shows both.
    mediaStyle.setShowActionsInCompactView(0, 1)
    val playButton = notificationBuilder.addAction(
      R.drawable.media_play_button,
      "play",
      getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.PLAY_FROM_NOTIFICATION")
    )

    return playButton.addAction(
      R.drawable.media_close_button,
      "close",
      getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
  }


  private fun initEmptyControls(notificationBuilder: Builder, context: Context, mediaStyle: MediaStyle): Builder {
    mediaStyle.setShowActionsInCompactView(0)
    return notificationBuilder.addAction(
      R.drawable.media_close_button,
      "close",
      getBroadcastPendingIntent(context, "com.sanomaentertainment.supla.player.action.CLOSE_FROM_NOTIFICATION")
    )
  }

  /**
   * Every button shares request code 100, but each action string gives a distinct intent. With
   * FLAG_UPDATE_CURRENT, each action keeps its own PendingIntent.
   */
  private fun getBroadcastPendingIntent(context: Context, action: String): PendingIntent {
    return PendingIntent.getBroadcast(
      context,
      100,
      Intent(action),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }

  private fun initNotificationBuilder(
    googleCastManager: GoogleCastManager,
    context: Context,
    metadata: NotificationMetadata,
    launchAppIntent: PendingIntent,
    removeFromNotificationAction: PendingIntent,
    mediaStyle: MediaStyle): Builder {
    // setOnlyAlertOnce stops the high-importance channel from sounding again on each progress
    // update, since every update re-posts under the same id.
    return Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.notification_logo)
      .setColor(context.getColorCompat(R.color.white))
      .setContentTitle(contentTitleForNotification(googleCastManager, context, metadata))
      .setSubText(contentTextForNotification(context, metadata))
      .setContentIntent(launchAppIntent)
      .setDeleteIntent(removeFromNotificationAction)
      .setShowWhen(false)
      .setStyle(mediaStyle)
      .setOnlyAlertOnce(true)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

  }

  private fun contentTitleForNotification(
    googleCastManager: GoogleCastManager,
    context: Context,
    metadata: NotificationMetadata
  ): CharSequence {
    // With valid content the title is the program name; otherwise it reads as connected to the
    // cast session's name.
    return if (metadata.mediaXml.isValidContent()) {
      metadata.mediaXml.programName
    } else {
      context.resources.getString(R.string.chromecast_connected_to, googleCastManager.getSessionName())
    }
  }

  private fun contentTextForNotification(
    context: Context,
    metadata: NotificationMetadata,
  ): CharSequence {
    return if (metadata.mediaXml.isValidContent()) {
      ""
    } else {
      context.resources.getText(R.string.error_not_playing_chromecast_short_1)
    }
  }

  companion object {
    private const val CHANNEL_ID = "fi_hs_android_chromecast_notification_channel_id"
    /**
     * One constant id means notify always replaces the single cast notification.
     */
    private const val GOOGLE_CAST_SERVICE_NOTIFICATION_ID = 13452346
  }
}
