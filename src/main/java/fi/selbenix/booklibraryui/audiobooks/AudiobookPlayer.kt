/*
 * Drives playback of one audiobook through a media browser service. The constructor builds the
 * table of contents, works out where to start and connects to AudiobookPlayerService. Playback
 * begins only once a start has been requested, the controller is connected and a start position is
 * known. Commands go to the service as transport controls or as custom actions with Bundle extras.
 * Controller callbacks feed track, duration and position state back, which is fanned out to
 * registered Listener objects. Position is persisted on state and metadata changes, on analytics
 * progress events and on invalidation, after which the guarded commands no longer act.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import fi.selbenix.booklibraryui.audiobooks.PlaybackConnectionMonitor.ErrorReason
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.RAssert
import fi.selbenix.common.tryCatch
import fi.selbenix.common.unsafeCast
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.rxjava.disposables.Disposable

/**
 * One instance serves one audiobook for its whole life. Once invalidate has run it cannot be
 * restarted, so a new player must be built instead.
 */
class AudiobookPlayer(
        private val library: AudiobookLibrary,
        private val context: Context,
        val audiobook: Audiobook,
        private val startAt: Position? = null) {

    val guid: Guid = audiobook.guid
    /**
     * The three durations stay at -1 until updateDurations first runs with a known current entry.
     * They are in the same unit as seconds, since storePlayingPosition adds them to a seconds
     * value.
     */
    var totalDuration: Int = -1
        private set
    var previousTocEntriesDuration: Int = -1
        private set
    var remainingTocEntriesDuration: Int = -1
        private set

    internal val isMusic: Boolean = audiobook.isMusic

    internal var toc: Toc? = null
        private set

    /**
     * Set from the track number in the service's metadata. It can hold an index for which toc has
     * no entry, in which case currentTocEntry becomes null.
     */
    var currentTocEntryIndex: Int? = null
        private set
    internal var currentTocEntry: TocEntry? = null
        private set

    internal var invalidated: Boolean = false
        private set

    private val preferences: SharedPreferences = AndroidVersionUtils.legacyPreferences(context)
    /**
     * Stays null until a start position is resolved in init, possibly in a later stored-position
     * callback. startPlaybackIfNeeded waits while it is null.
     */
    private var startPosition: Position? = null
    private val positionPersister = library.playingPositionPersister
    internal val sleepTimerHandler = TimerHandler()

    private val mediaBrowser: MediaBrowserCompat
    private var mediaController: MediaControllerCompat? = null
    /**
     * playbackShouldStart records that start was requested, and playbackStarted records that the
     * start command was already sent. Together they make sure the start command is sent once.
     */
    private var playbackShouldStart: Boolean = false
    private var playbackStarted: Boolean = false

    private val tocUpdateDisposable: Disposable
    /**
     * Analytics progress events from the library trigger a position save. The receiver is
     * unregistered in invalidate.
     */
    private val progressEventReceiver =
        PlayerProgressAnalyticsEventReceiver(audiobook.guid) { storePlayingPosition() }

    private val listeners = mutableSetOf<Listener>()

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            onMediaBrowserConnected()
        }

        override fun onConnectionSuspended() {
            Log.error("")
        }

        override fun onConnectionFailed() {
            Log.error("")
        }
    }

    fun startPlayback() {
        // If assertions are hard, a call on an invalidated player throws. Otherwise it logs with a
        // stack trace and returns. The other guarded commands below use the same check.
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }

        // Repeated calls are no-ops, so the start command is not re-sent.
        if (playbackShouldStart) {
            return
        }

        playbackShouldStart = true
        startPlaybackIfNeeded()
    }

    fun togglePlay() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }

        // With no controller yet, the state is null and counts as not playing, so play() is
        // attempted on a null controller and nothing happens.
        val shouldPause = mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        if (shouldPause) {
            mediaController?.transportControls?.pause()
        } else {
            mediaController?.transportControls?.play()
        }
    }

    internal fun fastForward() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.fastForward()
    }

    internal fun rewind() {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.rewind()
    }

    internal fun seekTo(position: Long) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }
        mediaController?.transportControls?.seekTo(position)
    }

    internal fun selectTocEntry(tocEntry: TocEntry) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }

        // The service queue is addressed by the entry's index in the table of contents.
        mediaController?.transportControls?.skipToQueueItem(tocEntry.index.toLong())
    }

    val canStartPlaying: Boolean
        get() {
            if (invalidated) {
                if (RAssert.hardAssertionsEnabled) {
                    throw AssertionError("Assertion failure!")
                }
                Log.error { "Assertion failure!" }
                DebugUtils.printStackTrace(2)
                return false
            }

            // True only in the paused or stopped state. It is false without a controller, and
            // false while playing, buffering or in any other state.
            return when (mediaController?.playbackState?.state) {
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> true
                else -> false
            }
        }

    fun getPositionInCurrentTocEntry(): Int {
        // The playback position is in milliseconds, and integer division gives whole seconds. For
        // example, 125400 ms gives 125; with no state it gives 0.
        return ((playbackState?.position ?: 0L) / 1000).toInt()
    }

    fun isPlaying(): Boolean {
        return playbackState?.state == PlaybackStateCompat.STATE_PLAYING
    }

    internal val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    internal val metadata: MediaMetadataCompat?
        get() = mediaController?.metadata

    internal var playbackSpeed: PlaybackSpeed
        get() = PlaybackSpeedProvider.speeds[preferences.getInt(
                "RichieAudiobooksPlaybackSpeed",
                PlaybackSpeedProvider.default.ordinal)]
        private set(value) {
            preferences.editAndApply {
                putInt("RichieAudiobooksPlaybackSpeed",
                        value.ordinal)
            }
        }

    internal fun setPlaybackSpeed(playbackSpeed: PlaybackSpeed) {
        if (invalidated) {
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            return
        }

        // The new speed is saved to preferences before being sent, so the next start in
        // playAtPosition reads the same value.
        this.playbackSpeed = playbackSpeed

        val extras = Bundle()
        extras.putFloat("playbackspeed", this.playbackSpeed.floatValue)
        mediaController?.transportControls?.sendCustomAction(
                "playbackspeed", extras)
    }

    init {
        library.addPlayerAnalyticsEventListener(progressEventReceiver)
        val toc = audiobook.generateToc()
        this.toc = toc

        // An explicit startAt wins. Music always starts from the beginning. Anything else uses the
        // stored position, or the beginning if none is stored.
        if (startAt != null) {
            startPosition = startAt
        } else if (isMusic) {
            startPosition = Position.beginning
        } else {
            positionPersister.readStoredPosition(toc.guidString) { position ->
                startPosition = position ?: Position.beginning
                // If start was requested before the stored position arrived, playback is kicked
                // off here.
                if (playbackShouldStart) {
                    startPlaybackIfNeeded()
                }
            }
        }

        listeners { onPresentationMetadataReceived(toc) }

        mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, AudiobookPlayerService::class.java),
                connectionCallback,
                null)

        mediaBrowser.connect()

        tocUpdateDisposable = audiobook.tocUpdate.subscribeBy {
            tocUpdated(it)
        }

    }

    private fun tocUpdated(toc: Toc) {
        // The current entry is mapped across while this.toc still holds the old table, because the
        // old table is one of the inputs.
        currentTocEntry = findOldEntryFromUpdatedToc(this.toc, toc, currentTocEntry)
        this.toc = toc
        updateDurations()

        listeners { onTocUpdated(toc) }

        // A new table may supply what playAtPosition needs, so a pending start is retried.
        startPlaybackIfNeeded()
    }

    fun invalidate(ignorePlayingPosition: Boolean = false) {
        // A second call does nothing.
        if (invalidated) {
            return
        }

        // If playback was never requested, the player is still torn down, but no position is
        // stored and no stop is sent to the service.
        val playbackRequested = playbackShouldStart

        // Listeners hear about invalidation before the set is cleared, so no later event reaches
        // them.
        listeners { onPlayerInvalidated() }
        listeners.clear()

        library.removePlayerAnalyticsEventListener(progressEventReceiver)

        playbackShouldStart = false
        playbackStarted = false
        invalidated = true

        // The position is stored while mediaController is still set, because storePlayingPosition
        // reads the position from it.
        if (!ignorePlayingPosition && playbackRequested) {
            storePlayingPosition()
        }

        if (playbackRequested) {
            mediaController?.transportControls?.stop()
        }
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null

        mediaBrowser.disconnect()

        tocUpdateDisposable.dispose()

        sleepTimerHandler.cancel()
    }

    fun playAtPosition(position: Position) {
        // Returns silently without a connected controller or a table of contents. It skips the
        // playbackShouldStart check, so it can be called directly to jump to a position.
        val controller = mediaController ?: return
        val guid = toc?.guidString ?: return

        // Marking the start as sent stops startPlaybackIfNeeded from issuing a second start.
        playbackStarted = true

        val extras = Bundle()
        extras.putString("guid", guid)
        extras.putInt(
                "tracknumber",
                position.fileIndex)
        extras.putLong(
                "trackposition",
                position.positionInFile)

        // Music always plays at the default speed. Audiobooks use the speed saved in preferences.
        val playbackSpeed = if (isMusic) {
            PlaybackSpeedProvider.default.floatValue
        } else {
            this.playbackSpeed.floatValue
        }

        extras.putFloat("playbackspeed", playbackSpeed)

        controller.transportControls?.sendCustomAction(
                "startplayback", extras)
    }

    private fun onMediaBrowserConnected() {
        val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
        // The callback is registered before the controller is published, so state events from this
        // controller reach controllerCallback.
        controller.registerCallback(controllerCallback)
        mediaController = controller

        startPlaybackIfNeeded()
    }

    /**
     * Connection, the stored-position callback, startPlayback and table updates all call this.
     * Only the call that finds the request made, nothing sent yet and a known start position
     * actually starts playback.
     */
    private fun startPlaybackIfNeeded() {
        if (!playbackShouldStart) {
            return
        }

        if (playbackStarted) {
            return
        }

        playAtPosition(startPosition ?: return)
    }

    private fun storePlayingPosition() {
        // Nothing is stored until a track index and a controller position are known.
        val fileIndex = currentTocEntryIndex ?: return
        val positionInFile = mediaController?.playbackState?.position ?: return

        val seconds = getPositionInCurrentTocEntry().toDouble()
        // This value is the fraction listened. For example, 30 seconds into an entry, with 600
        // before it and 1200 in total, gives (30 + 600) / 1200 = 0.525.
        val completedPercent =
            (seconds + previousTocEntriesDuration) / totalDuration.toDouble()

        positionPersister.storePosition(
                guid,
                fileIndex,
                positionInFile,
                completedPercent)
    }

    private fun listeners(listener: Listener.() -> Unit) {
        // Listeners are iterated over a copy, so a listener may add or remove listeners while
        // being called.
        listeners.toSet().forEach { listener(it) }
    }

    internal fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    internal fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            storePlayingPosition()

            listeners { onPlaybackStateChanged(state) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // Track number falls back to -1 when metadata or the key is missing. In that case the
            // current entry and index are left unchanged.
            val trackNumber = (metadata?.takeIf {
                it.containsKey(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)
            }?.getLong(
                MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) ?: -1L).toInt()
            if (trackNumber != -1) {
                currentTocEntry = toc?.entries?.getOrNull(trackNumber)
                currentTocEntryIndex = trackNumber
                // onTocEntry fires only when the track number matched an entry.
                listeners { currentTocEntry?.let { onTocEntry(it) } }
            }

            updateDurations()

            listeners { onMetadataChanged(metadata) }

            storePlayingPosition()
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            fun sendErrorReport(
                extras: Bundle?,
                exception: Exception?,
                message: String) {
                val source = extras?.getString("errorsource")
                // The service may attach a map of extra context, which is merged into the report.
                val extraContext = tryCatch {
                    extras?.getSerializable("extracontext")
                            ?.unsafeCast<HashMap<String, String>>()
                }
                RichieErrorReporting.sendErrorReport(
                    message,
                    "Extra info",
                    exception?.let {
                        // Extra report fields are sent only when an exception came with the event.
                        // Keys from the extra context override same-named fields from the
                        // exception.
                        mapOf(
                            "Exception message" to exception.message,
                            "Exception class name" to exception.javaClass.name,
                            "Exception" to exception,
                            "Error source" to source
                        ) + (extraContext ?: emptyMap())
                    } ?: emptyMap()
                )
            }

            val exception = tryCatch {
                extras?.getSerializable("exception") as? Exception
            }

            when (event) {
                "drmerror" -> {
                    sendErrorReport(extras, exception,
                        "Unexpected error from audio player")
                    listeners { onUserVisibleError(exception = exception) }
                }

                "connectionupdate" -> {
                    // With no extras the connection is assumed available. If extras exist but lack
                    // the key, Bundle.getBoolean returns false.
                    val connectionAvailable = extras?.getBoolean(
                            "connectionavailable") ?: true
                    // An error reason is only read when the connection is unavailable
                    val errorReason = if (!connectionAvailable) {
                        extras
                                ?.getString("connectionerrorreason")
                                ?.let { tryCatch { ErrorReason.valueOf(it) } }
                    } else {
                        null
                    }
                    // Only network errors are sent as error reports, but every connection update
                    // reaches the listeners. Events other than these two are ignored.
                    if (errorReason == ErrorReason.NETWORK_ERROR) {
                        sendErrorReport(extras, exception,
                            "Network error in audio player")
                    }
                    listeners { onConnectionUpdate(connectionAvailable, errorReason) }
                }
            }
        }
    }

    private fun updateDurations() {
        val toc = this.toc ?: return
        // Nothing is updated until a current entry is known, so earlier values, possibly -1,
        // remain.
        val currentIndex = toc.indexOf(currentTocEntry ?: return)

        // For example, with entry durations 100, 200 and 300 and current index 1, the total is
        // 600, previous is 100 and remaining is 500.
        totalDuration = toc.entries.sumBy { it.duration }

        previousTocEntriesDuration = 0
        if (currentIndex > 0 && toc.entries.isNotEmpty()) {
            for (previousEntry in toc.entries.subList(0, currentIndex)) {
                previousTocEntriesDuration += previousEntry.duration
            }
        }

        remainingTocEntriesDuration = 0
        // Remaining includes the current entry. If the current entry is not in the table, indexOf
        // returns -1 and both previous and remaining stay 0.
        if (currentIndex >= 0 && toc.entries.isNotEmpty()) {
            for (remainingEntry in toc.entries.subList(currentIndex, toc.entries.size)) {
                remainingTocEntriesDuration += remainingEntry.duration
            }
        }
    }

    internal fun setSleepTimer(durationMillis: Long?) {
        // Any running timer is cancelled first, so a null duration simply clears the timer.
        sleepTimerHandler.cancel()

        // When the duration elapses, pause is called. The trailing block passes the handler's
        // remaining time to listeners as the timer progresses.
        durationMillis?.let { duration ->
            sleepTimerHandler.runAfter(duration, ::pause) {
                listeners { onSleepTimerUpdated(sleepTimerHandler.timeRemainingMillis) }
            }
        }
    }

    private fun pause() {
        // The sleep timer only pauses an active playback, so it never resumes a paused one.
        if (mediaController?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            mediaController?.transportControls?.pause()
        }
    }

    /**
     * Callbacks from this player to the UI, all called through the private listeners helper. After
     * invalidation no further callbacks are delivered.
     */
    interface Listener {
        fun onTocEntry(tocEntry: TocEntry?)
        fun onPresentationMetadataReceived(toc: Toc)
        fun onTocUpdated(toc: Toc)
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
        fun onConnectionUpdate(isConnectionAvailable: Boolean, errorReason: ErrorReason?)
        fun onUserVisibleError(exception: Exception?)
        fun onPlayerInvalidated()
        fun onSleepTimerUpdated(timeRemainingMillis: Long?)
    }

}
