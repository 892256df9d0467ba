/*
 * Service that backs the cast playback notification and media session. It forwards play, pause,
 * seek and volume commands to the injected GoogleCastManager and exposes that manager's state,
 * content, ad and progress streams to the base service. The service asks to stop whenever casting
 * becomes inactive, and stop also tears down the cast connection.
 */
package fi.hs.android.video.casting

import android.content.BroadcastReceiver
import android.graphics.Bitmap
import fi.hs.android.video.NotificationHelper
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.googlecast.casting.GoogleCastManager
import fi.pridarel.googlecast.service.PlaybackNotificationHelper
import fi.pridarel.googlecast.service.PlayerControlService
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates
import io.reactivex.Observable
import mu.KotlinLogging
import org.koin.android.ext.android.inject

private val logger = KotlinLogging.logger {}

internal class SnapPlayerControlService : PlayerControlService() {

    override val googleCastManager: GoogleCastManager by inject()

    /**
     * Emits a value each time the cast session reports inactive; active states are dropped.
     */
    override fun shouldStopService(): Observable<Unit> =
        googleCastManager.isActive()
            .filter { !it }
            .map { Unit }

    override fun createNotificationHelper(): PlaybackNotificationHelper {
        return NotificationHelper(googleCastManager, this, nativeMediaManager)
    }

    override fun resume() {
        googleCastManager.resume()
    }

    override fun pause() {
        googleCastManager.pause()
    }

    override fun toggleResumePause() {
        // take(1) reads the current state once and then completes. The subscription is registered
        // for disposal on destroy in case no state arrives first.
        unsubscribeOnDestroy(
            playerState
                .map { it !in PlayerStates.playing }
                .take(1)
                .subscribe({ isPaused ->
                    if (isPaused) resume() else pause()
                }, {
                    logger.warn(it) { "Failed to toggle resume/pause" }
                })
        )
    }

    override fun seekDelta(delta: Long) {
        googleCastManager.seekDelta(delta)
    }

    override fun setVolume(volume: Float) {
        googleCastManager.setVolume(volume)
    }

    /**
     * These getters query the manager on every access rather than caching a stream.
     */
    override val playerState: Observable<PlayerState> get() = googleCastManager.getPlayerState()

    override val currentContent: Observable<MediaXml> get() = googleCastManager.currentContent

    override val currentAd: Observable<Ad> get() = googleCastManager.currentAd

    override val progressState: Observable<Progress> get() = googleCastManager.progressState

    override val lockScreenBitmap: Bitmap? = null

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, so the inherited mediaSession is passed to the cast manager.
        googleCastManager.initializeMediaSession(mediaSession)
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered; catching
        // it lets this be called repeatedly.
        try {
            super.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // Failures while unregistering are ignored
        }
    }

    override fun stop() {
        super.stop()
        // The cast connection is torn down only after the base stop logic has run.
        googleCastManager.tearDownConnection()
    }
}
