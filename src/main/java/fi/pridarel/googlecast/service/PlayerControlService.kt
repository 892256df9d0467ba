/*
 * Runs a foreground media service that keeps a media session and a playback notification in step
 * with the content, player state, progress and ad streams that a subclass supplies. onCreate
 * builds the media session and the notification helper, starts foreground with a placeholder
 * notification, and then subscribes to those streams, handing each subscription to
 * unsubscribeOnDestroy. Media-session callbacks, audio-focus volume changes and media-button
 * intents that arrive through onStartCommand become calls to the abstract pause, resume, toggle,
 * stop and setVolume methods. stop runs pause, cleanUp and stopSelf, and onDestroy releases the
 * native session and receivers again.
 */
package fi.pridarel.googlecast.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent

import fi.pridarel.core.base.rx2.RxService
import fi.pridarel.core.base.utils.GoogleCastException
import fi.pridarel.core.base.utils.logging.DevLog
import fi.pridarel.core.base.utils.logging.TAG
import fi.pridarel.core.gatling.data.MediaXml
import fi.pridarel.googlecast.R
import fi.pridarel.googlecast.casting.GoogleCastManager
import fi.pridarel.googlecast.getThumbnail
import fi.pridarel.googlecast.mediasession.EventReceiverManager
import fi.pridarel.googlecast.mediasession.NativeMediaManager
import fi.pridarel.googlecast.playerStateToNotificationState
import fi.pridarel.googlecast.setMediaSessionActive
import fi.pridarel.googlecast.setMediaSessionMetadata
import fi.pridarel.googlecast.setMediaSessionPlaybackState
import fi.pridarel.player2.data.Ad
import fi.pridarel.player2.data.Progress
import fi.pridarel.player2.players.domain.PlayerState
import fi.pridarel.player2.players.domain.PlayerStates

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

abstract class PlayerControlService : RxService() {

    /**
     * Its event streams are subscribed in bindNativeMediaManager, but only after initMediaSession
     * in onCreate has attached the session.
     */
    val nativeMediaManager = NativeMediaManager()
    lateinit var mediaSession: MediaSessionCompat
    /**
     * Assigned in onCreate before startForegroundWithEmptyNotification, which reads the
     * notification ID and placeholder notification from it.
     */
    private lateinit var notificationHelper: PlaybackNotificationHelper
    /**
     * Defaults to 15000 ms, and subclasses may override it.
     */
    open val seekDeltaAmountMs: Long = TimeUnit.SECONDS.toMillis(15)

    private val eventReceiverManager: EventReceiverManager = EventReceiverManager(this)
    /**
     * Carries raw key codes pushed by onStartCommand, and bindMediaKeys filters and debounces
     * them.
     */
    private val mediaKeyPressed = PublishSubject.create<Int>()
    /**
     * Only these four key codes pass the filter in bindMediaKeys, so other media keys pushed into
     * mediaKeyPressed are dropped.
     */
    private val acceptedMediaKeyActions = listOf(
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_STOP
    )

    protected abstract val googleCastManager: GoogleCastManager

    abstract fun pause()
    abstract fun toggleResumePause()
    abstract fun resume()
    abstract fun setVolume(volume: Float)
    abstract fun seekDelta(seekDeltaAmountMs: Long)

    /**
     * currentContent is subscribed separately by bindMediaSessionMetadata, by
     * notificationMetadataUpdates and by notificationThumbnail inside each combined stream.
     */
    abstract val currentContent: Observable<MediaXml>
    abstract val playerState: Observable<PlayerState>
    abstract val progressState: Observable<Progress>
    abstract val currentAd: Observable<Ad>

    abstract fun shouldStopService(): Observable<Unit>

    abstract fun createNotificationHelper(): PlaybackNotificationHelper

    /**
     * Decoded on first access and then reused for every media session metadata update.
     */
    open val lockScreenBitmap: Bitmap? by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.ic_lockscreen_logo)
    }

    private fun bindStopServiceWhenGooglecastIsNotActive() {
        // When required condition is met, then stop service
        //
        // NOTE: This subscription terminates and stops the service.
        unsubscribeOnDestroy(shouldStopService().subscribe { stop() })
    }

    private fun bindNativeMediaManager() {
        unsubscribeOnDestroy(
                nativeMediaManager.audioFocusSetVolumeEvents
                        .subscribe { setVolume(it) }
        )

        unsubscribeOnDestroy(
                nativeMediaManager.mediaSessionPauseEvents
                        .subscribe { pause() }
        )

        unsubscribeOnDestroy(
                nativeMediaManager.mediaSessionStopEvents
                        .subscribe { stop() }
        )

        unsubscribeOnDestroy(
                nativeMediaManager.mediaSessionResumeEvents
                        .subscribe { resume() }
        )
    }

    private fun bindMediaKeys() {
        // Debouncing on the main thread keeps only the last key of a burst: PLAY at 0 ms and PAUSE
        // at 150 ms result in a single pause at about 350 ms.
        unsubscribeOnDestroy(
                mediaKeyPressed
                        .filter { acceptedMediaKeyActions.contains(it) }
                        .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe { processThrottledMediaKey(it) }
        )
    }

    private fun bindPlaybackTimeReceivers() {
        // distinctUntilChanged registers receivers once when playback starts and unregisters them
        // once when it ends; two consecutive states that are both in tryingToPlay map to true and
        // true and register only once.
        unsubscribeOnDestroy(playerState
                .map { PlayerStates.tryingToPlay.contains(it) }
                .distinctUntilChanged()
                .subscribe { playing ->
                    if (playing) {
                        eventReceiverManager.registerPlaybackTimeReceivers(this)
                    } else {
                        eventReceiverManager.unregisterPlaybackTimeReceivers(this)
                    }
                })
    }

    private fun bindNotification() {
        // Metadata is rendered only after 100 ms with no newer emission, and the media session and
        // notification calls run on the main thread; any error is reported to googleCastManager
        // and ends this subscription.
        unsubscribeOnDestroy(notificationMetadataUpdates
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { metadata ->
                            setMediaSessionActive(this.mediaSession, metadata)
                            setMediaSessionPlaybackState(this.mediaSession, metadata)
                            // The foreground check is repeated for each update by scanning the
                            // running services.
                            notificationHelper.displayNotification(isInForeground(), metadata)
                        },
                        { e -> this.googleCastManager.addGoogleException(GoogleCastException("Failed to bind notification", true, e)) }
                )
        )
    }

    private fun bindMediaSessionMetadata() {
        unsubscribeOnDestroy(currentContent
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { mediaXml ->
                            setMediaSessionMetadata(mediaSession, mediaXml, lockScreenBitmap)
                        },
                        { e -> googleCastManager.addGoogleException(GoogleCastException("Failed to bind media session metadata", true, e)) }
                )
        )
    }

    override fun onCreate() {
        super.onCreate()

        // The session and the helper must exist before the placeholder notification is posted and
        // before any bind method reads them.
        mediaSession = createMediaSession()
        nativeMediaManager.initMediaSession(this@PlayerControlService, mediaSession)
        notificationHelper = createNotificationHelper()

        // Puts the service in the foreground with the helper's placeholder notification before any
        // metadata has been combined.
        startForegroundWithEmptyNotification()

        bindNotification()
        bindMediaSessionMetadata()
        bindStopServiceWhenGooglecastIsNotActive()
        bindPlaybackTimeReceivers()
        bindNativeMediaManager()
        bindMediaKeys()
        // Lifetime receivers stay registered until cleanUp or onDestroy.
        eventReceiverManager.registerLifetimeReceivers(this)
    }

    open fun cleanUp() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
        nativeMediaManager.release()
        eventReceiverManager.unregisterPlaybackTimeReceivers(this)
        eventReceiverManager.unregisterLifetimeReceivers(this)
    }

    open fun stop() {
        // Pause runs before cleanUp releases the native session and receivers, and stopSelf then
        // lets the system destroy the service, which runs onDestroy.
        pause()
        cleanUp()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release and unregistration are repeated here so they also happen when the service is
        // destroyed without stop; unregisterReceiver below logs instead of throwing for receivers
        // that are not registered.
        nativeMediaManager.release()
        eventReceiverManager.unregisterPlaybackTimeReceivers(this)
        eventReceiverManager.unregisterLifetimeReceivers(this)
    }

    /**
     * The returned Binder has no methods, so a bound client gets no interface to call.
     */
    override fun onBind(intent: Intent): IBinder = object : Binder() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, posting the placeholder notification again under the same
        // ID.
        startForegroundWithEmptyNotification()

        // The event's action is not checked, so the down and up of one press both push the key
        // code, and the 200 ms debounce normally folds them into one call; a missing key event is
        // ignored.
        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) {
            (intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT) as KeyEvent?)?.let { keyEvent ->
                DevLog.d(TAG(), "media key ${keyEvent.keyCode}")
                mediaKeyPressed.onNext(keyEvent.keyCode)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * A getter, so every access builds a new chain; switchMap drops the previous content's
     * combined stream whenever new content arrives.
     */
    private val notificationMetadataUpdates: Observable<NotificationMetadata> get() = currentContent
            .subscribeOn(Schedulers.io())
            .switchMap { content ->
                when {
                    // Content that is not valid yields a single metadata with state 0, no bitmap,
                    // zero progress and the no-ad instance.
                    content.isValidContent() -> combineNotificationMetadata(content)
                    else -> Observable.just(NotificationMetadata(0, null, content, Progress(0L, 0L, false), Ad.getNoAdInstance()))
                }
            }

    /**
     * Player states that map to the same notification state emit only once.
     */
    private val notificationStates: Observable<Int> get() = playerState
            .map { playerStateToNotificationState(it) }
            .distinctUntilChanged()

    /**
     * Thumbnail lookups start on the main thread, and a blank imagePath skips the lookup and uses
     * the helper's fallback image.
     */
    private val notificationThumbnail: Observable<Bitmap> get() = currentContent
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { content ->
                if (content.imagePath.isNotBlank()) {
                    getThumbnail(content.imagePath, this@PlayerControlService, notificationHelper.notificationFallbackImage!!)
                } else {
                    Observable.just(notificationHelper.notificationFallbackImage)
                }
            }

    /**
     * combineLatest emits nothing until all four sources have emitted once, then emits again on
     * each change from any of them.
     */
    private fun combineNotificationMetadata(mediaXml: MediaXml) = Observables.combineLatest(
                    notificationStates,
                    notificationThumbnail,
                    progressState,
                    currentAd
            ) { state, thumb, progress, ad ->
        NotificationMetadata(state, thumb, mediaXml, progress, ad)
    }

    /**
     * Compares running services against the runtime class name, which is the subclass rather than
     * PlayerControlService; a missing manager or an empty list returns false.
     */
    private fun isInForeground(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        manager?.getRunningServices(Integer.MAX_VALUE)?.let {
            it.takeIf { it.isNotEmpty() }?.forEach {
                if (it.service.className == javaClass.name) {
                    return true
                }
            }
        }

        return false
    }

    private fun createMediaSession(): MediaSessionCompat {
        val mediaButtonReceiver = ComponentName(packageName, PlayerControlService::class.java.name)
        // These flags let the session receive media buttons and transport controls.
        return MediaSessionCompat(this, TAG(), mediaButtonReceiver, null)
                .apply { this.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS) }
    }

    private fun processThrottledMediaKey(action: Int) {
        DevLog.d(TAG(), "processThrottledMediaKey($action)")
        // Key codes outside the four handled ones do nothing here, though the filter in
        // bindMediaKeys already removes them.
        when (action) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> this.toggleResumePause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> this.resume()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> this.pause()
            KeyEvent.KEYCODE_MEDIA_STOP -> this.stop()
        }
    }

    private fun startForegroundWithEmptyNotification() =
            startForeground(notificationHelper.googleCastServiceNotificationId, notificationHelper.emptyNotification)

    override fun unregisterReceiver(receiver: BroadcastReceiver) {
        // Unregistering a receiver that is not registered only logs, instead of passing the
        // IllegalArgumentException to the caller.
        try      { super.unregisterReceiver(receiver) }
        catch (e: IllegalArgumentException) { DevLog.v(TAG(), "Receiver was not registered") }
    }
}
