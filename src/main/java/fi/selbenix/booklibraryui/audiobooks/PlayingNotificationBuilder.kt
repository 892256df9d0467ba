/*
 * Builds the media-style playback notification for an audiobook and returns it as a stream that
 * can emit twice: first at once with a cached or blank cover, then again with the decoded cover
 * image. notification() checks a one-entry cover cache, and on a miss seeds a BehaviorSubject with
 * a blank-cover notification. It then asks CoverImageStore for the cover file, decodes it on the
 * background scheduler and emits the final notification on the main-thread scheduler before
 * completing. buildNotification() supplies the title, the tap and dismiss intents, and the rewind,
 * play-or-pause and forward actions linked to the media session. cachedBitmapHolder is written on
 * the background scheduler and read by later calls.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.BehaviorSubject

import java.util.concurrent.Executor

import kotlin.math.min

class PlayingNotificationBuilder(
    mainThreadExecutor: Executor,
    backgroundExecutor: Executor,
    private val coverImageStore: CoverImageStore
) {

    private val mainThreadScheduler = Schedulers.from(mainThreadExecutor)
    private val backgroundScheduler = Schedulers.from(backgroundExecutor)

    /**
     * One decoded cover, remembered with the file path it came from and the entry it was loaded
     * for; bitmap is null when decoding failed, and that null is cached too.
     */
    data class CachedBitmapHolder(val bitmap: Bitmap?, val path: String, val tocEntry: TocEntry?)

    private var blankCover: Bitmap? = null
    private var cachedBitmapHolder: CachedBitmapHolder? = null

    fun notification(
        context: Context,
        toc: Toc,
        tocEntry: TocEntry?,
        mediaSession: MediaSessionCompat,
        isPlaying: Boolean
    ): Observable<Notification> {
        val tempCachedBitmapHolder = cachedBitmapHolder

        // Fast path: when the same non-null entry was decoded last time, one notification with the
        // cached bitmap is emitted and the stream completes, with no file lookup; a null entry
        // never takes this path.
        if (tocEntry != null && tempCachedBitmapHolder?.tocEntry == tocEntry) {
            return Single.just(
                buildNotification(
                    context,
                    toc,
                    tocEntry,
                    mediaSession,
                    isPlaying,
                    tempCachedBitmapHolder?.bitmap
                )
            ).toObservable()
        }

        // Seeding the subject means a subscriber gets a notification immediately, even while the
        // cover is still loading or if the load never succeeds.
        val observable =
            BehaviorSubject.createDefault(
                buildNotification(
                    context,
                    toc,
                    tocEntry,
                    mediaSession,
                    isPlaying,
                    blankCover(context)
                )
            )

        val disposable =
            coverImageStore.imageFileFromToc(toc, tocEntry)
                .observeOn(backgroundScheduler)
                .map {
                    val bitmapHolder = cachedBitmapHolder

                    // A matching path reuses the bitmap even for a different entry, for example
                    // two chapters sharing one cover file. The holder is not updated in that case,
                    // so the next call for that entry still misses the fast path.
                    if (bitmapHolder != null && bitmapHolder.path == it.absolutePath) {
                        return@map Optional(bitmapHolder.bitmap)
                    } else {
                        // decodeFile can return null for an unreadable file, so the result is
                        // wrapped in Optional to carry a possible null through map.
                        val bitmap = BitmapFactory.decodeFile(it.absolutePath)
                            .also { bitmap ->
                                cachedBitmapHolder =
                                    CachedBitmapHolder(bitmap, it.absolutePath, tocEntry)
                            }

                        return@map Optional(bitmap)
                    }
                }
                .observeOn(mainThreadScheduler)
                .subscribeBy(onSuccess = {
                    val bitmap: Bitmap? = it.value

                    val notification = buildNotification(
                        context,
                        toc,
                        tocEntry,
                        mediaSession,
                        isPlaying,
                        bitmap
                    )

                    observable.onNext(notification)
                    observable.onComplete()
                })

        // Disposing the returned stream also cancels a cover lookup or decode that is still
        // pending.
        return observable.doOnDispose {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    private fun buildNotification(
        context: Context,
        toc: Toc,
        tocEntry: TocEntry?,
        mediaSession: MediaSessionCompat,
        isPlaying: Boolean,
        coverArt: Bitmap?
    ): Notification {
        var builder = NotificationCompat.Builder(
            context,
            NotificationUtils.notificationChannelId(context)
        )
        builder.let { builder ->
            var newBuilder: NotificationCompat.Builder? = null

            // The entry's title and artist are used only when both are non-null; otherwise the
            // book title and author are shown instead.
            tocEntry?.let { entry ->
                if (entry.title != null && entry.artist != null) {
                    newBuilder = builder.setContentTitle(entry.title)
                        .setContentText(entry.artist)
                }
            }

            if (newBuilder == null) {
                builder.setContentTitle(toc.info.title)
                builder.setContentText(toc.info.author)
            }

            builder.setLargeIcon(coverArt)

            // A group is set only when the string resource is non-blank.
            context.getString(R.string.audiobooks_notification_group_key)
                .takeIf { it.isNotBlank() }
                ?.let { builder.setGroup(it) }

            val appIntent = Intent(context, AudiobookPlayerActivity::class.java)
            appIntent.putExtra("guid", toc.guidString)
            // SINGLE_TOP with CLEAR_TOP brings an existing player activity to the front instead of
            // stacking a new one, and the guid extra tells it which book to show.
            appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The request code is the current time cut to Int. Because PendingIntent matching
            // ignores extras, a fresh code keeps an intent carrying a different guid from being
            // matched to an earlier one.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt(),
                    appIntent,
                    AndroidVersionUtils.immutableFlag()
                )
            )

            // Dismissing the notification sends a stop media-button event, the same as the cancel
            // button set below.
            builder.setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_STOP
                )
            )

            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            builder.setSmallIcon(R.drawable.ic_audiobook_notification)

            // Counts the actions added so far, so the compact view can refer to them by position;
            // it ends at 3.
            var actionIndex = 0
            builder.addAction(
                NotificationCompat.Action(
                    R.drawable.audiobooks_notification_rewind,
                    context.getString(R.string.audiobooksRewind),
                    pendingIntentForAction(context, NotificationAction.REWIND)
                )
            )

            actionIndex++

            if (isPlaying) {
                builder.addAction(
                    NotificationCompat.Action(
                        R.drawable.audiobooks_notification_pause,
                        context.getString(R.string.audiobooksPause),
                        pendingIntentForAction(context, NotificationAction.PAUSE)
                    )
                )
            } else {
                builder.addAction(
                    NotificationCompat.Action(
                        R.drawable.audiobooks_notification_play,
                        context.getString(R.string.audiobooksPlay),
                        pendingIntentForAction(context, NotificationAction.PLAY)
                    )
                )
            }
            actionIndex++

            builder.addAction(
                NotificationCompat.Action(
                    R.drawable.audiobooks_notification_forward,
                    context.getString(R.string.audiobooksForward),
                    pendingIntentForAction(context, NotificationAction.FORWARD)
                )
            )
            actionIndex++

            builder.setStyle(
                MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(
                        *IntArray(
                            min(
                                actionIndex,
                                3
                            )
                        ) { it }) // Action index, only first three.
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                            context,
                            PlaybackStateCompat.ACTION_STOP
                        )
                    )
            )
        }

        return builder.build()
    }

    /**
     * Builds an empty notification on the audiobook notification channel.
     */
    fun dummyNotificationForServiceStop(context: Context): Notification {
        return NotificationCompat.Builder(
            context,
            NotificationUtils.notificationChannelId(context)
        ).build()
    }

    /**
     * Targets the player service, with the action string taken from the enum's toString(). It uses
     * the same time-based request code as the content intent.
     */
    private fun pendingIntentForAction(
        context: Context,
        notificationAction: NotificationAction
    ): PendingIntent {
        val newIntent = Intent(context, AudiobookPlayerService::class.java)
        newIntent.action = notificationAction.toString()

        return PendingIntent.getService(
            context,
            System.currentTimeMillis().toInt(),
            newIntent,
            AndroidVersionUtils.immutableFlag()
        )
    }

    /**
     * Decodes the blank cover resource once and keeps it. If decoding returns null, the field
     * stays null and the next call tries again.
     */
    private fun blankCover(context: Context): Bitmap? {
        val bitmap = blankCover
        return if (bitmap == null) {
            BitmapFactory.decodeResource(context.resources, R.drawable.audiobooks_blank_cover)
                .also {
                    blankCover = it
                }
        } else {
            bitmap
        }
    }
}
