/*
 * Helpers that feed an Android media session and its notification. A thumbnail is loaded as an
 * Observable, a PlayerState is reduced to a numeric notification state, and that number plus the
 * progress in NotificationMetadata becomes the session's playback state and active flag. The codes
 * 0 to 3 produced by playerStateToNotificationState are the same codes read by
 * setMediaSessionPlaybackState and setMediaSessionActive, so all three must agree on their
 * meaning. Title, description and duration from MediaXml are set separately as session metadata.
 */
package fi.pridarel.googlecast

import android.app.Service
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.googlecast.service.NotificationMetadata
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.concurrent.TimeUnit

/**
 * Emits exactly one bitmap and completes: the loaded image scaled and cropped to 640x360, or
 * fallbackImage when loading fails.
 */
fun getThumbnail(
    url: String,
    service: Service,
    fallbackImage: Bitmap
) = Observable.create<Bitmap> { subscriber: ObservableEmitter<Bitmap> ->
    fun complete(bitmap: Bitmap) {
        // Skips emitting once the subscriber has disposed, since Glide may still deliver the image
        // after that.
        if (!subscriber.isDisposed) {
            subscriber.onNext(bitmap)
            subscriber.onComplete()
        }
    }
    try {
        Glide.with(service)
            .asBitmap()
            .load(url)
            .override(640, 360)
            .centerCrop()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) = complete(resource)

                override fun onLoadFailed(errorDrawable: Drawable?) = complete(fallbackImage)

                // Nothing to release here, because the bitmap has already been handed to the
                // subscriber.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    } catch (e: IllegalArgumentException) {
        complete(fallbackImage)
    }
}

// Notification states: 0 = stopped, 1 = loading, 2 = playing, 3 = paused
fun playerStateToNotificationState(playerState: PlayerState) =
    when (playerState) {
        // Order matters: a state found in both PlayerStates.loading and PlayerStates.tryingToPlay
        // maps to 1, because loading is checked first.
        PlayerState.NotLoaded -> 0
        in PlayerStates.loading -> 1
        in PlayerStates.tryingToPlay -> 2
        else -> 3
    }

fun setMediaSessionMetadata(mediaSession: MediaSessionCompat, mediaXml: MediaXml, bitmap: Bitmap?) {
    val metadata = MediaMetadataCompat.Builder().apply {
        putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaXml.programName)
        putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaXml.description)
        bitmap?.let {
            // A recycled bitmap is left out, so the metadata then carries no artwork.
            if (!it.isRecycled) putBitmap(MediaMetadataCompat.METADATA_KEY_ART, it)
        }
        // MediaXml duration is in seconds and the session expects milliseconds, e.g. 90 becomes
        // 90000.
        putLong(MediaMetadataCompat.METADATA_KEY_DURATION, TimeUnit.SECONDS.toMillis(mediaXml.duration.toLong()))
    }.build()
    mediaSession.setMetadata(metadata)
}

fun setMediaSessionPlaybackState(mediaSession: MediaSessionCompat, notificationMetadata: NotificationMetadata) {
    val mediaSessionState = PlaybackStateCompat.Builder()
    val all = PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY or
            PlaybackStateCompat.ACTION_PLAY_PAUSE
    with(notificationMetadata) {
        when (notificationState) {
            // The stopped state sets no actions and zero position, so controls offer nothing to
            // do.
            0 -> mediaSessionState
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            1 -> mediaSessionState
                .setState(PlaybackStateCompat.STATE_BUFFERING, progress.current, 0f)
                .setActions(all)
            // Only the playing state uses speed 1, letting the position advance between updates.
            2 -> mediaSessionState
                .setState(PlaybackStateCompat.STATE_PLAYING, progress.current, 1f)
                .setActions(all)
            3 -> mediaSessionState
                .setState(PlaybackStateCompat.STATE_PAUSED, progress.current, 0f)
                .setActions(all)
        }
    }
    mediaSession.setPlaybackState(mediaSessionState.build())
}

fun setMediaSessionActive(mediaSession: MediaSessionCompat, notificationMetadata: NotificationMetadata) {
    // The session is active for loading, playing and paused states, and inactive only when stopped
    // (0).
    mediaSession.isActive = notificationMetadata.notificationState != 0
}
