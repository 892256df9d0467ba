/*
 * Runs audiobook and music playback as a media browser service. A MediaSessionCompat takes
 * transport controls, and notification intents arrive through onStartCommand; both reach play,
 * pause, skip and seek methods that drive AudiobookAudioPlayer, whose listener reports player
 * events back. Every published state passes through setPlaybackState, which updates the session,
 * refreshes the notification and records latestPlaybackStateInfo for progress comparisons and the
 * final stop event. Nothing can play until the "startplayback" custom action loads a TOC into
 * currentToc. Analytics start, progress and end events bracket each stretch of playback, driven by
 * a one-second handler loop. Network errors wait for a connection and then resume, and audio focus
 * loss pauses with an optional resume on regain.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.AudiobookAudioPlayer.PlaybackStateInfo
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.rx.always
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.success
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.rxjava.disposables.Disposable

import kotlin.system.exitProcess

class AudiobookPlayerService : MediaBrowserServiceCompat() {
    /**
     * Derived from the clock truncated to Int, so each service instance uses its own id;
     * startForeground, notify and cancel all share it, so each new notification replaces the
     * previous one.
     */
    private val notificationId = System.currentTimeMillis().toInt()
    /**
     * Set by buildNotification when a foreground start is requested and cleared once
     * startForeground receives the built notification; stop() checks it so a
     * startForegroundService call is always answered by startForeground, as Android requires, even
     * when stopping first.
     */
    private var waitingForStartForeground = false
    /**
     * Its get() can return null, in which case buildNotification builds nothing.
     */
    private val playingNotificationBuilder = Provider.playingNotificationBuilder

    private lateinit var mediaSession: MediaSessionCompat
    internal lateinit var audioPlayer: AudiobookAudioPlayer
    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    /**
     * Used only as a timer for the one-second progress loop; every
     * removeCallbacksAndMessages(null) on it stops that loop.
     */
    private var continuousPositionEventHandler = AndroidVersionUtils.currentLooperHandler()
    private var notificationManager: NotificationManager? = null
    private lateinit var audioFocusManager: AudiobookPlayerFocusManager
    private var audiobookLibrary: AudiobookLibrary? = null
    /**
     * The last state given to setPlaybackState, or seen by a progress tick;
     * sendPlaybackProgressEvent compares against it and sendPlaybackEndedPermanentlyEvent reads
     * it.
     */
    private var latestPlaybackStateInfo: PlaybackStateInfo? = null
    private var analyticsEventBroadcaster: PlayerAnalyticsEventBroadcaster? = null
    /**
     * Null until startPlayback succeeds; while null, play() refuses, metadata has no author or
     * title and no notification is built.
     */
    private var currentToc: Toc? = null
    private var tocUpdateDisposable: Disposable? = null
    private lateinit var playbackConnectionMonitor: PlaybackConnectionMonitor
    private var connectionErrorDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null
    private var notificationDisposable: Disposable? = null

    /**
     * Selects per-track analytics events and track-based skipping instead of time skips; false
     * while no TOC is loaded.
     */
    private val isPlayingMusic: Boolean
        get() = currentToc?.info?.isMusic ?: false

    override fun onCreate() {
        super.onCreate()
        Log.debug { "" }
        audioPlayer = AudiobookAudioPlayer(this, resources.getInteger(R.integer.audiobooks_skip_duration))

        mediaSession = MediaSessionCompat(this, "AudiobookPlayerService").apply {
            // Lets the session receive hardware media buttons and transport controls, all of which
            // go to mediaSessionCallback.
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(mediaSessionCallback)

            stateBuilder = PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_FAST_FORWARD or
                            PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_PLAY_PAUSE)
            // Publishes an initial state with no playback state set, so clients see the allowed
            // actions before anything plays.
            setPlaybackState(stateBuilder.build())
            // Inside apply the receiver is the session, so this hands the session's own token to
            // the browser service, letting connecting clients find the session.
            this@AudiobookPlayerService.sessionToken = sessionToken
        }

        // Attached only after mediaSession exists, since the listener callbacks publish state
        // through it.
        audioPlayer.listener = audioPlayerListener
        audioFocusManager = audiobookPlayerFocusManager()
        // May be null; startPlayback then reports an error and does nothing.
        audiobookLibrary = AudiobookLibraryProvider.getLibrary()

        playbackConnectionMonitor = PlaybackConnectionMonitor(NetworkStateProvider(this, true))
        // Only regained connectivity is forwarded here as "connectionupdate" with
        // connectionavailable true; the unavailable case is sent by waitForConnectionOrSendError
        // together with a reason.
        connectionDisposable = playbackConnectionMonitor.getConnectionListener().subscribeBy { connected ->
            if (connected) {
                val extras = Bundle()
                extras.putBoolean("connectionavailable", connected)
                sendSessionEvent("connectionupdate", extras)
            }
        }
    }

    /**
     * MediaBrowserService interface
     *
     */
    override fun onLoadChildren(parentId: String,
                                result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        Log.debug("Parent id: $parentId")
        // The root from onGetRoot answers null and any other id an empty list, so no browsable
        // content is exposed.
        if (parentId == "audiobooks_empty_root_id") {
            result.sendResult(null)
            return
        }
        result.sendResult(arrayListOf())
    }

    override fun onGetRoot(
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
    ): BrowserRoot {
        // Every client gets the same empty root with no extras, whatever its package, uid or
        // hints.
        return BrowserRoot("audiobooks_empty_root_id", null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification button intents carry NotificationAction strings and call the playback
        // methods directly, without userInteractionFunnel, so they do not cancel a pending
        // connection wait; any other intent (fromString gives null) goes to MediaButtonReceiver,
        // which forwards media button key events into the session callback.
        when (NotificationAction.fromString(intent?.action)) {
            NotificationAction.PLAY ->
                play()
            NotificationAction.PAUSE ->
                pause()
            NotificationAction.REWIND ->
                rewind()
            NotificationAction.FORWARD ->
                forward()
            null ->
                MediaButtonReceiver.handleIntent(mediaSession, intent)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Removing the app's task stops playback, giving up focus, ending analytics and dropping the
     * foreground state, and then terminates the whole process.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stop()
        exitProcess(0)
    }

    override fun onDestroy() {
        Log.debug { "" }
        tocUpdateDisposable?.dispose()
        // Detaches media button routing before the session is released.
        mediaSession.setMediaButtonReceiver(null)
        mediaSession.release()
        audioPlayer.release()
        notificationManager?.cancel(notificationId)
        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null
        connectionDisposable?.dispose()
        connectionDisposable = null
        notificationDisposable?.dispose()
        notificationDisposable = null
        // The monitor is shut down after all its subscriptions are disposed, just before the
        // framework's own teardown.
        playbackConnectionMonitor.onDestroy()
        super.onDestroy()
    }

    /**
     * Each callback wraps its arguments into a UserAction, so every session command passes through
     * the same funnel.
     */
    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() = userInteractionFunnel(UserAction.Play)

        override fun onStop() = userInteractionFunnel(UserAction.Stop)

        override fun onPause() = userInteractionFunnel(UserAction.Pause)

        override fun onSkipToPrevious() = userInteractionFunnel(UserAction.SkipToPrevious)

        override fun onSkipToNext() = userInteractionFunnel(UserAction.SkipToNext)

        override fun onRewind() = userInteractionFunnel(UserAction.Rewind)

        override fun onFastForward() = userInteractionFunnel(UserAction.FastForward)

        override fun onSeekTo(pos: Long) = userInteractionFunnel(UserAction.SeekTo(pos))

        override fun onCustomAction(action: String?, extras: Bundle?) =
                userInteractionFunnel(UserAction.CustomAction(action, extras))

        override fun onSkipToQueueItem(id: Long) =
                userInteractionFunnel(UserAction.SkipToQueueItem(id))
    }

    /**
     * Listens for input from MediaSessionCompat.Callback callbacks.
     */
    private fun userInteractionFunnel(action: UserAction) {
        Log.debug {"$action"}

        // Any user action cancels waiting for a connection to resume playback
        connectionErrorDisposable?.dispose()
        connectionErrorDisposable = null
        // Also stops the monitor's waiting, so an automatic play() after reconnecting cannot
        // override an explicit user command.
        playbackConnectionMonitor.stopWaitingForConnection()

        // Previous and rewind both map to rewind(), next and fast-forward both map to forward();
        // the queue item id is truncated to an Int track index.
        when (action) {
            is UserAction.Play -> play()
            is UserAction.Stop -> stop()
            is UserAction.Pause -> pause()
            is UserAction.SkipToPrevious -> rewind()
            is UserAction.SkipToNext -> forward()
            is UserAction.Rewind -> rewind()
            is UserAction.FastForward -> forward()
            is UserAction.SeekTo -> seekTo(action.position)
            is UserAction.CustomAction -> customAction(action.action, action.extras)
            is UserAction.SkipToQueueItem -> changeToTrack(action.id.toInt())
        }
    }

    /**
     * Ends analytics for whatever was loaded, then checks library, guid, audiobook and TOC in
     * turn; the first failure is reported and returns, leaving the previous book's state in place.
     * Only after all four checks pass does it switch subscriptions, analytics and TOC to the new
     * book.
     */
    private fun startPlayback(extras: Bundle) {
        // Runs before analyticsEventBroadcaster is replaced below, so the end event goes to the
        // previous book's broadcaster.
        audioPlayer.playbackStateInfoSync()?.let { sendPlaybackEndedEvent(it) }

        // A missing "guid" throws here; missing track number, position or speed read as 0, 0L and
        // 0f.
        val guid = extras.getString("guid")!!
        val trackNumber = extras.getInt("tracknumber")
        val trackPosition = extras.getLong("trackposition")
        val playbackSpeed = extras.getFloat("playbackspeed")

        // Local copy so the null check smart-casts the mutable property.
        val audiobookLibrary = audiobookLibrary
        if (audiobookLibrary == null) {
            reportStartPlaybackError("Could not get library when starting playback for book", guid)
            return
        }

        val bookGuid = Guid.newGuid(guid)
        if (bookGuid == null) {
            reportStartPlaybackError("Could not create guid when starting playback for book", guid)
            return
        }

        val audiobook = audiobookLibrary.audiobook(bookGuid)
        if (audiobook == null) {
            reportStartPlaybackError("Could not get audiobook when starting playback for book", bookGuid.toString())
            return
        }

        val toc = audiobook.latestToc
        if (toc == null) {
            reportStartPlaybackError("Could not get TOC when starting playback for book", bookGuid.toString())
            return
        }

        // Only the current book's TOC updates stay subscribed; tocUpdated still checks the guid.
        tocUpdateDisposable?.dispose()
        tocUpdateDisposable = audiobook.tocUpdate.subscribeBy { tocUpdated(bookGuid, it) }

        // Until this first runs, notificationManager is null and notify and cancel calls are
        // skipped; stop() clears it again.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        analyticsEventBroadcaster = PlayerAnalyticsEventBroadcaster(this, guid)
        currentToc = toc

        // Playback starts only after the player has prepared the TOC at the given track, position
        // and speed.
        audioPlayer.prepareAudiobook(toc, trackNumber, trackPosition, playbackSpeed)
                .success { play() }
    }

    private fun reportStartPlaybackError(message: String, guid: String) {
        Log.error { message }
        RichieErrorReporting.sendErrorReport(message, "Extra info", mapOf("GUID" to guid))
    }

    /**
     * Network-type failures (NO_NETWORK, NETWORK_ERROR) set up an automatic resume and tell
     * clients the connection is unavailable, with the reason name; every other reason reaches
     * clients as "drmerror". The error source becomes a readable label for the event bundle.
     */
    private fun waitForConnectionOrSendError(error: Throwable, errorSource: AudiobookAudioPlayer.ErrorSource, extraContext: HashMap<String, String>?) {
        val errorSourceDescription = when (errorSource) {
            AudiobookAudioPlayer.ErrorSource.PLAYER_SETUP -> "Player setup"
            AudiobookAudioPlayer.ErrorSource.PLAYER -> "Player"
        }

        val errorReason = playbackConnectionMonitor.errorReason(error)

        when (errorReason) {
            PlaybackConnectionMonitor.ErrorReason.NO_NETWORK,
            PlaybackConnectionMonitor.ErrorReason.NETWORK_ERROR -> {
                connectionErrorDisposable?.dispose()
                // At most one wait is pending; it clears itself before calling play(), and any
                // user action through the funnel cancels it first.
                connectionErrorDisposable = playbackConnectionMonitor.waitForConnection().subscribeBy {
                    connectionErrorDisposable = null
                    play()
                }

                val bundle = Bundle()
                bundle.putBoolean("connectionavailable", false)
                bundle.putString("connectionerrorreason", errorReason.name)
                sendSessionEvent("connectionupdate", bundle, error, errorSourceDescription, extraContext)
            }
            else -> {
                sendSessionEvent("drmerror", Bundle(), error, errorSourceDescription, extraContext)
            }
        }
    }

    /**
     * Attaches error details to the event. If sending fails, for example because the throwable
     * cannot be put into the bundle, the retry replaces it with a plain Exception holding only its
     * message (or an empty string); a failure on the retry propagates.
     */
    private fun sendSessionEvent(eventName: String, baseBundle: Bundle, error: Throwable? = null, errorSourceDescription: String? = null, extraContext: HashMap<String, String>? = null) {
        try {
            baseBundle.putSerializable("exception", error)
            baseBundle.putString("errorsource", errorSourceDescription)
            baseBundle.putSerializable("extracontext", extraContext)
            mediaSession.sendSessionEvent(eventName, baseBundle)
        } catch (e: Throwable) {
            baseBundle.putSerializable("exception", Exception(error?.message ?: ""))
            baseBundle.putString("errorsource", errorSourceDescription)
            baseBundle.putSerializable("extracontext", extraContext)
            mediaSession.sendSessionEvent(eventName, baseBundle)
        }
    }

    /**
     * Closes analytics for the outgoing track using state captured before the change; onNewTrack
     * then opens analytics for the new track and refreshes metadata. changeToTrack and the
     * player's track completion callbacks both use this pair.
     */
    internal fun onTrackWillChange(playbackStateInfo: PlaybackStateInfo) {
        sendPlaybackEndedEvent(playbackStateInfo = playbackStateInfo, context = AudiobookPlayerStateContext.TRACK_WILL_CHANGE)
    }

    internal fun onNewTrack() {
        sendPlaybackStartedEvent(context = AudiobookPlayerStateContext.TRACK_DID_CHANGE)
        updateMetadata()
    }

    private fun audiobookPlayerFocusManager(): AudiobookPlayerFocusManager {
        return AudiobookPlayerFocusManager(this, audioFocusManagerListener)
    }

    /**
     * Returns an asynchronous single value that callers chain with success or subscribeBy.
     */
    internal fun playbackStateInfo() = audioPlayer.playbackStateInfo()

    /**
     * Ignores updates for any book other than the loaded one by comparing guid strings, then
     * passes the new TOC to the player as well.
     */
    private fun tocUpdated(guid: Guid, toc: Toc) {
        if (currentToc?.guidString != guid.toString()) return
        currentToc = toc
        audioPlayer.updateToc(toc)
    }

    /**
     * Returns true as soon as focus is granted, before the player confirms, and false with no TOC
     * or denied focus; the focus listener uses the result. The session is activated before the
     * started event, because updateNotification builds nothing for an inactive session. The
     * service is then started as a foreground service, and the notification built with
     * startForeground true answers that start.
     */
    internal fun play(): Boolean {
        val toc = currentToc ?: return false

        if (audioFocusManager.requestAudioFocus()) {
            audioPlayer.play().success { info ->
                mediaSession.isActive = true

                becomingNoisyReceiver.register()

                sendPlaybackStartedEvent()
                updateMetadata()

                val serviceIntent = Intent(this, AudiobookPlayerService::class.java)
                ContextCompat.startForegroundService(this, serviceIntent)
                buildNotification(toc = toc, playbackStateInfo = info, isPlaying = true, startForeground = true)
            }

            return true
        }

        return false
    }

    /**
     * The permanent end event runs first, while latestPlaybackStateInfo still holds the last
     * state. A pending foreground start is answered with a dummy notification before stopSelf, and
     * stopForeground(true) then removes it.
     */
    private fun stop() {
        audioFocusManager.abandonAudioFocus()

        sendPlaybackEndedPermanentlyEvent()
        audioPlayer.stop()
        mediaSession.isActive = false

        becomingNoisyReceiver.unregister()

        if (waitingForStartForeground) {
            // Satisfy a pending startForegroundService call before stopping
            val dummyNotification = playingNotificationBuilder.get()?.dummyNotificationForServiceStop(this)
            startForeground(notificationId, dummyNotification)
        }

        stopSelf()
        stopForeground(true)
        notificationManager?.cancel(notificationId)
        notificationManager = null
    }

    /**
     * Transient focus loss passes false so the focus request stays open and a regain can be
     * reported. After a successful pause the end event also stops the progress loop, and
     * stopForeground(false) keeps the notification while letting it be dismissed.
     */
    internal fun pause(shouldAbandonFocus: Boolean = true) {
        if (shouldAbandonFocus) audioFocusManager.abandonAudioFocus()

        audioPlayer.pause().success {
            becomingNoisyReceiver.unregister()

            sendPlaybackEndedEvent()
            stopForeground(false)
        }
    }

    /**
     * For music, a position under 2000 ms jumps to the previous track and anything later restarts
     * the current one: at 1500 it calls skipCurrentTrackWithOffset(-1), at 45000 seekTo(0). For
     * audiobooks it skips back by the player's configured step.
     */
    private fun rewind() {
        if (isPlayingMusic) {
            playbackStateInfo().success { info ->
                if (info.position < 2000) {
                    // If we are at the beginning of the track, go to previous track
                    skipCurrentTrackWithOffset(-1)
                } else {
                    // Otherwise restart current track
                    seekTo(0)
                }
            }
        } else {
            // The end event records the position before the jump and the start event the position
            // after it, so the skipped span is not reported as listened.
            sendPlaybackEndedEvent()
            audioPlayer.skipBackward().success {
                sendPlaybackStartedEvent()
            }
        }
    }

    /**
     * For music it always moves to the next track, e.g. from index 3 to 4, with no position check.
     */
    private fun forward() {
        if (isPlayingMusic) {
            skipCurrentTrackWithOffset(1)
        } else {
            sendPlaybackEndedEvent()
            audioPlayer.skipForward().success {
                sendPlaybackStartedEvent()
            }
        }
    }

    /**
     * Bracketed by end and start events like the time skips, so analytics record both positions
     * around the jump.
     */
    private fun seekTo(pos: Long) {
        sendPlaybackEndedEvent()
        audioPlayer.seekTo(pos).success {
            sendPlaybackStartedEvent()
        }
    }

    /**
     * With null extras every action is ignored, and unknown action names do nothing.
     */
    private fun customAction(action: String?, extras: Bundle?) {
        if (extras == null) return
        extras.classLoader = this.classLoader // Tell bundle which ClassLoader to use for custom objects.
        when (action) {
            "playbackspeed" -> extras.getFloat("playbackspeed").let {
                // The session state is republished only after the player accepts the new speed, so
                // clients see the speed actually in use.
                audioPlayer.setPlaybackSpeed(it).success {
                    updatePlaybackState()
                }
            }
            "startplayback" -> startPlayback(extras)
        }
    }

    /**
     * Fetches and publishes the current state first. If that fails, the track still changes but no
     * will-change end event is sent; in both paths onNewTrack runs after changeToTrack whether it
     * succeeded or failed.
     */
    private fun changeToTrack(index: Int) {
        updatePlaybackState()
                .subscribeBy(
                        onError = {
                            audioPlayer.changeToTrack(index).always { _, _ -> onNewTrack() }
                        },
                        onSuccess = { info ->
                            onTrackWillChange(info)
                            audioPlayer.changeToTrack(index).always { _, _ -> onNewTrack() }
                        }
                )
    }

    /**
     * The target is the current index plus the offset, e.g. index 5 with offset 1 asks for track
     * 6.
     */
    private fun skipCurrentTrackWithOffset(offset: Int) {
        updatePlaybackState()
                .success { info -> changeToTrack(info.currentTocEntryIndex + offset) }
    }

    /**
     * Turns player events into analytics events, session state, metadata and notification changes.
     */
    private val audioPlayerListener = object : AudiobookAudioPlayer.Listener {

        // Buffering counts as stopped playback: an end event when buffering starts, and a start
        // event when it ends only if the player is playing.
        override fun onDidStartBuffering() {
            sendPlaybackEndedEvent()
        }

        override fun onDidEndBuffering(isPlaying: Boolean) {
            if (isPlaying) {
                sendPlaybackStartedEvent()
            }
        }

        // The state passed in is captured before the track switch, so the end event carries the
        // old track's position.
        override fun onTrackWillComplete(playbackStateInfo: PlaybackStateInfo) {
            onTrackWillChange(playbackStateInfo)
        }

        override fun onTrackDidComplete(nextTocEntry: TocEntry) {
            onNewTrack()
        }

        // The state may be null, in which case the end event fetches the current state itself.
        override fun onBookWillComplete(playbackStateInfo: PlaybackStateInfo?) {
            sendPlaybackEndedEvent(playbackStateInfo = playbackStateInfo, context = AudiobookPlayerStateContext.BOOK_WILL_COMPLETE)
        }

        // Deactivating the session makes later state updates skip the notification; the service is
        // stopped only when the player reports it is no longer playable, otherwise it stays alive
        // without foreground status.
        override fun onBookDidComplete() {
            audioFocusManager.abandonAudioFocus()

            mediaSession.isActive = false

            updatePlaybackState(AudiobookPlayerStateContext.BOOK_DID_COMPLETE)
            updateMetadata()
            stopForeground(true)
            notificationManager?.cancel(notificationId)

            if (!audioPlayer.isPlayable) {
                stop()
            }
        }

        // Player-driven updates also refresh the notification, since setPlaybackState updates it
        // by default.
        override fun onDidUpdatePlaybackState(playbackStateInfo: PlaybackStateInfo) {
            setPlaybackState(playbackStateInfo = playbackStateInfo)
            setMetadata(playbackStateInfo)
        }

        // Classifies the error first, which may start waiting for a connection, then stops the
        // progress loop, gives up focus and leaves foreground while keeping the notification. A
        // later automatic play() asks for focus again. The last known state is republished and
        // closed in analytics when present.
        override fun onPermanentPlayerError(
                exception: Throwable,
                playbackStateInfo: PlaybackStateInfo?,
                errorSource: AudiobookAudioPlayer.ErrorSource,
                extraContext: HashMap<String, String>?
        ) {
            waitForConnectionOrSendError(exception, errorSource, extraContext)

            continuousPositionEventHandler.removeCallbacksAndMessages(null)
            audioFocusManager.abandonAudioFocus()
            becomingNoisyReceiver.unregister()
            stopForeground(false)

            if (playbackStateInfo != null) {
                setPlaybackState(playbackStateInfo = playbackStateInfo)
                setMetadata(playbackStateInfo)
                sendPlaybackEndedEvent(playbackStateInfo = playbackStateInfo)
            }
        }

        // Stops progress events and, when a last state exists, sends an end event with its state
        // forced to paused; with no last state nothing else happens.
        override fun onDidResetDueToError(e: Exception, lastPlaybackState: PlaybackStateInfo?) {
            continuousPositionEventHandler.removeCallbacksAndMessages(null)

            lastPlaybackState?.copy(state = PlaybackStateCompat.STATE_PAUSED)?.let { sendPlaybackEndedEvent(it) }
        }
    }

    /**
     * These return the state query so callers such as changeToTrack can chain further work after
     * the session is updated.
     */
    private fun updatePlaybackState(context: AudiobookPlayerStateContext? = null) =
        playbackStateInfo()
                .success { setPlaybackState(playbackStateInfo = it, context = context) }

    private fun updateMetadata() =
         playbackStateInfo()
                 .success { setMetadata(it) }

    /**
     * Sends the start analytics event, starts the one-second progress loop and publishes the state
     * with a notification refresh and the optional context.
     */
    private fun sendPlaybackStartedEvent(context: AudiobookPlayerStateContext? = null) {
        playbackStateInfo()
                .success {
                    if (isPlayingMusic) {
                        analyticsEventBroadcaster?.sendTrackPlaybackStarted(
                                trackGuid = it.guid?.toString(),
                                startTime = it.position
                        )
                    } else {
                        analyticsEventBroadcaster?.sendPlaybackStarted(it.position)
                    }

                    updatePositionEventHandler()

                    setPlaybackState(playbackStateInfo = it, updateNotification = true, context = context)
                }
    }

    /**
     * Each tick sends progress analytics and schedules the next tick, forming a loop until some
     * path clears the handler. The session is republished, without a notification refresh, only
     * when state, track index, speed or duration differ; a change in position alone just updates
     * the stored state. For example, PLAYING at index 2 and speed 1.0 both times stores the state,
     * while a change to speed 1.5 republishes it.
     */
    private fun sendPlaybackProgressEvent() {
        playbackStateInfo()
                .success {
                    if (isPlayingMusic) {
                        analyticsEventBroadcaster?.sendTrackPlaybackProgress(
                                trackGuid = it.guid?.toString(),
                                position = it.position
                        )
                    } else {
                        analyticsEventBroadcaster?.sendPlaybackProgress(it.position)
                    }

                    updatePositionEventHandler()

                    val previousInfo = latestPlaybackStateInfo
                    val shouldUpdatePlaybackState = previousInfo == null
                            || it.state != previousInfo.state
                            || it.currentTocEntryIndex != previousInfo.currentTocEntryIndex
                            || it.speed != previousInfo.speed
                            || it.duration != previousInfo.duration

                    if (shouldUpdatePlaybackState) {
                        setPlaybackState(it, updateNotification = false)
                    } else {
                        latestPlaybackStateInfo = it
                    }
                }
    }

    /**
     * Clearing the handler first keeps at most one pending tick, which fires one second later.
     */
    private fun updatePositionEventHandler() {
        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        continuousPositionEventHandler.postDelayed(1000L) {
            sendPlaybackProgressEvent()
        }
    }

    /**
     * Uses the given state, or queries the player when none is given.
     */
    private fun sendPlaybackEndedEvent(playbackStateInfo: PlaybackStateInfo? = null, context: AudiobookPlayerStateContext? = null) {
        if (playbackStateInfo != null) {
            sendEndEventWithPlaybackStateInfo(playbackStateInfo = playbackStateInfo, context = context)
        } else {
            playbackStateInfo()
                    .success { sendEndEventWithPlaybackStateInfo(it, context = context) }
        }
    }

    /**
     * Sends the end analytics event, stops the progress loop and publishes the state with a
     * notification refresh.
     */
    private fun sendEndEventWithPlaybackStateInfo(playbackStateInfo: PlaybackStateInfo, context: AudiobookPlayerStateContext? = null) {
        if (isPlayingMusic) {
            analyticsEventBroadcaster?.sendTrackPlaybackEnded(
                    trackGuid = playbackStateInfo.guid?.toString(),
                    endTime = playbackStateInfo.position
            )
        } else {
            analyticsEventBroadcaster?.sendPlaybackEnded(
                    endTime = playbackStateInfo.position
            )
        }

        continuousPositionEventHandler.removeCallbacksAndMessages(null)
        setPlaybackState(playbackStateInfo, true, context)
    }

    /**
     * Updates the MediaSession PlaybackState with STATE_NONE and sends the playback ended event
     * with the latest known state info.
     *
     * For ending playback permanently, e.g. when the service is stopped.
     *
     */
    private fun sendPlaybackEndedPermanentlyEvent() {
        val info = latestPlaybackStateInfo
        if (info == null) {
            Log.warn { "No saved playback state info" }
            return
        }

        // The STATE_NONE copy is recorded by setPlaybackState and then cleared below, so a second
        // call only logs a warning.
        val newPlaybackStateInfo = info.copy(state = PlaybackStateCompat.STATE_NONE)
        setPlaybackState(playbackStateInfo = newPlaybackStateInfo)
        analyticsEventBroadcaster?.sendPlaybackEnded(newPlaybackStateInfo.position)

        latestPlaybackStateInfo = null

        continuousPositionEventHandler.removeCallbacksAndMessages(null)
    }

    /**
     * All session state changes go through here. The position is converted to Long for the
     * session, and the info is recorded last so progress ticks compare against what was published.
     */
    private fun setPlaybackState(playbackStateInfo: PlaybackStateInfo, updateNotification: Boolean = true, context: AudiobookPlayerStateContext? = null) {
        val position = playbackStateInfo.position
        val speed = playbackStateInfo.speed

        stateBuilder.setState(playbackStateInfo.state, position.toLong(), speed)

        // Pass the state context, if any, along with the playback state
        val extras = context?.let {
            Bundle().apply {
                // The context is stored as a Parcelable under "statecontext".
                putParcelable("statecontext", context)
            }
        }

        // The builder is shared between calls, so a null here clears the context left by the
        // previous state instead of carrying it over.
        stateBuilder.setExtras(extras)

        mediaSession.setPlaybackState(stateBuilder.build())

        if (updateNotification) updateNotification(playbackStateInfo)

        latestPlaybackStateInfo = playbackStateInfo
    }

    /**
     * Author and title come from the loaded TOC and are null without one; duration and the TOC
     * entry index come from the player state.
     */
    private fun setMetadata(playbackStateInfo: PlaybackStateInfo) {
        val metaData = MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, currentToc?.info?.author)
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE, currentToc?.info?.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playbackStateInfo.duration.toLong())
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, playbackStateInfo.currentTocEntryIndex.toLong())
                .build()

        mediaSession.setMetadata(metaData)
    }

    private fun updateNotification(playbackStateInfo: PlaybackStateInfo) {
        // Nothing is built while the session is inactive, e.g. after the book completes, or while
        // no TOC is loaded.
        if (!mediaSession.isActive) return
        val toc = currentToc ?: return

        // Don't build notification if current entry differs from toc entry in audio player
        audioPlayer.currentTocEntry?.let {
            // For example, a state carrying index 3 while the player is on entry 4 is skipped, so
            // an outdated state cannot show the wrong entry.
            if (it.index != playbackStateInfo.currentTocEntryIndex) return
        }

        buildNotification(toc = toc, playbackStateInfo = playbackStateInfo, isPlaying = playbackStateInfo.state == PlaybackStateCompat.STATE_PLAYING, startForeground = false)
    }

    /**
     * The foreground flag is set before any early return, so a pending start is still answered
     * later, either here or by stop(). Each build disposes the previous one, so an older result
     * cannot overwrite a newer one. The first result after a foreground request goes to
     * startForeground, and later ones go to notify. The entry is null when the index is outside
     * the TOC.
     */
    private fun buildNotification(toc: Toc, playbackStateInfo: PlaybackStateInfo, isPlaying: Boolean, startForeground: Boolean) {
        if (startForeground) {
            waitingForStartForeground = true
        }

        val builder = playingNotificationBuilder.get() ?: return

        val currentEntry = toc.entries.getOrNull(index = playbackStateInfo.currentTocEntryIndex)
        notificationDisposable?.dispose()
        notificationDisposable = builder.notification(this, toc, currentEntry, mediaSession, isPlaying)
                .subscribeBy(
                        // Do nothing on error
                )
        { notification ->
            if (waitingForStartForeground) {
                startForeground(notificationId, notification)
                waitingForStartForeground = false
            } else {
                notificationManager?.notify(notificationId, notification)
            }
        }
    }

    /**
     * Pauses when the system broadcasts that audio is becoming noisy; the flag prevents double
     * registration and unregistering a receiver that is not registered, which Android rejects with
     * an exception.
     */
    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        private var isRegistered: Boolean = false

        override fun onReceive(context: Context?, intent: Intent?) = pause()

        fun register() {
            if (!isRegistered) {
                registerReceiver(this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                isRegistered = true
            }
        }

        fun unregister() {
            if (isRegistered) {
                unregisterReceiver(this)
                isRegistered = false
            }
        }
    }


    /**
     * Tracks focus state for the service and decides whether focus regain resumes playback.
     */
    private val audioFocusManagerListener = object : AudiobookPlayerFocusManager.Listener {
        /**
         * Hold the LossReason that caused focus to be lost, or null if focus is held.
         */
        private var focusLossReason: AudiobookPlayerFocusManager.LossReason? = null

        private val hasFocus: Boolean
            get() = focusLossReason == null

        /**
         * Remember if playback needs to be resumed when focus is gained, based on if it was or was not
         * suspended when focus was lost.
         */
        var resumeOnFocusRegain: Boolean = false

        // Returns early only when focus is already held and this call reports no grant. The resume
        // flag is cleared only when play() succeeds, so a later gain can retry.
        override fun onDidGainFocus(focusGranted: Boolean) {
            Log.debug { "Focus granted: $focusGranted" }

            if (hasFocus && !focusGranted) {
                Log.debug { "Already has focus." }
                return
            }

            focusLossReason = null

            Log.debug { "Will try to resume: $resumeOnFocusRegain" }

            if (resumeOnFocusRegain) {
                if (play()) {
                    resumeOnFocusRegain = false
                }
            }
        }

        override fun onDidLoseFocus(reason: AudiobookPlayerFocusManager.LossReason) {
            Log.debug { "$reason" }

            // Later losses are ignored while focus is already lost, so the first reason and resume
            // flag stay: after a ring, an offhook report cannot reset the flag to false from the
            // paused state.
            if (!hasFocus) {
                Log.debug { "Not handling focus loss when we already don't have focus" }
                return
            }

            when (reason) {
                // For calls and transient losses, focus is kept requested and the flag records
                // whether playback was running, so a regain resumes only what was playing.
                AudiobookPlayerFocusManager.LossReason.PHONE_RING, AudiobookPlayerFocusManager.LossReason.PHONE_OFFHOOK, AudiobookPlayerFocusManager.LossReason.FOCUS_TRANSIENT -> {
                    playbackStateInfo().success {
                        resumeOnFocusRegain = it.state == PlaybackStateCompat.STATE_PLAYING
                    }

                    pause(shouldAbandonFocus = false)
                }
                AudiobookPlayerFocusManager.LossReason.FOCUS -> {
                    // When we lose focus for sure because another player starts playing, pause and don't
                    // resume after focus is regained
                    resumeOnFocusRegain = false

                    pause(shouldAbandonFocus = true)
                }
                else -> {
                }
            }

            // Recorded for every reason, including ones with no action, so hasFocus stays false
            // until the next gain.
            focusLossReason = reason
        }
    }
}
