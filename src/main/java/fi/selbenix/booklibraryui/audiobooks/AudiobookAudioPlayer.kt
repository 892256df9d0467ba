/*
 * Plays an audiobook's table of contents one entry at a time through an ExoPlayer wrapped in a
 * MediaPlayerWrapper, which is handed out through a SingleSubject so that commands can be queued
 * before the player is ready. prepareTocEntry drops the previous player, zips the media item, data
 * source factory, token and DRM factory from Provider, builds a DASH source and completes the
 * subject; most public commands then act on that subject or return a failed Single when there is
 * none. Player events come back through playerEventListener: buffering changes, end of a track
 * (advance or finish the book) and errors (discard the player and remember the position for the
 * next play). The state shared by all of these is mediaPlayer, toc, currentTocEntry, isBuffering,
 * lastPlaybackState and playbackPositionOnError, and Listener receives state snapshots and error
 * reports.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.content.Context
import android.media.session.PlaybackState
import android.os.Build
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoTimeoutException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.DownloadError
import fi.selbenix.common.rx.always
import fi.selbenix.common.rx.isCompleted
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.success
import fi.selbenix.common.extensions.token
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.tryCatch
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.util.HashMap

/**
 * The skip length is given in seconds and kept internally in milliseconds, because the wrapper's
 * positions are in milliseconds.
 */
class AudiobookAudioPlayer(private val context: Context, skipDurationSeconds: Int) {
    private var toc: Toc? = null
    var currentTocEntry: TocEntry? = null
        private set
    /**
     * Stored so that startPlayback can apply it again to every newly prepared player, which starts
     * at its own default speed.
     */
    private var playbackSpeed: Float = 1.toFloat()

    /**
     * Subject for the current player, replaced on every prepareTocEntry; null after release, after
     * a player error or after a failed setup, which sends play() down its re-prepare path.
     */
    internal var mediaPlayer: SingleSubject<MediaPlayerWrapper>? = null
    /**
     * Listener attached to the current ExoPlayer, kept so that onPlaybackEnded can detach it
     * before moving on and the finished player sends no further events here.
     */
    private var playerEventListener: Player.EventListener? = null

    /**
     * For example, 30 seconds gives 30000 milliseconds.
     */
    private val skipDuration = skipDurationSeconds * 1000 // In milliseconds.

    var listener: Listener? = null

    /**
     * False both when no TOC has been given yet and when the TOC has no entries.
     */
    val isPlayable: Boolean
        get() = toc?.entries.let { entries ->
            entries != null && entries.isNotEmpty()
        }

    interface Listener {
        fun onDidUpdatePlaybackState(playbackStateInfo: PlaybackStateInfo)
        fun onTrackWillComplete(playbackStateInfo: PlaybackStateInfo)
        fun onTrackDidComplete(nextTocEntry: TocEntry)
        fun onBookWillComplete(playbackStateInfo: PlaybackStateInfo?)
        fun onBookDidComplete()
        fun onDidStartBuffering()
        // isPlaying tells whether the player is playing when buffering ends.
        fun onDidEndBuffering(isPlaying: Boolean)

        fun onPermanentPlayerError(
            exception: Throwable,
            playbackStateInfo: PlaybackStateInfo?,
            errorSource: ErrorSource,
            extraContext: HashMap<String, String>? = null
        )

        fun onDidResetDueToError(e: Exception, lastPlaybackState: PlaybackStateInfo?)
    }

    enum class ErrorSource {
        PLAYER,
        PLAYER_SETUP,
    }

    /**
     * Position and duration are in milliseconds, state holds android PlaybackState constants, and
     * currentTocEntryIndex is -1 when no entry is current.
     */
    data class PlaybackStateInfo(
        val currentTocEntryIndex: Int,
        val position: Int,
        val duration: Int,
        val state: Int,
        val speed: Float,
        val guid: Guid?
    )

    /**
     * Changed only on transitions by handleBuffering, and reset by prepareTocEntry so that a new
     * player starts out not buffering.
     */
    private var isBuffering = false

    /**
     * Set by every snapshot, so errorCallback can restore the position that was last reported.
     */
    private var lastPlaybackState: PlaybackStateInfo? = null

    /**
     * The returned subject succeeds once the player subject holds a player; with no subject at all
     * it fails at once with a plain Exception.
     */
    fun playbackStateInfo(): Single<PlaybackStateInfo> {
        val subject = SingleSubject.create<PlaybackStateInfo>()

        this.mediaPlayer?.success { mediaPlayer ->
            subject.onSuccess(playbackStateInfo(mediaPlayer))
        } ?: run {
            Log.debug { "Media player not set" }
            subject.onError(Exception())
        }

        return subject
    }

    /**
     * Returns null unless the subject already holds a player, so it never waits for preparation.
     */
    fun playbackStateInfoSync(): PlaybackStateInfo? {
        return this.mediaPlayer?.value?.let {
            playbackStateInfo(it)
        }
    }

    /**
     * Buffering outranks playing, and a non-playing player at position 0 counts as stopped rather
     * than paused. Speed is 0 whenever the player is not playing, and below API M the default
     * speed is reported instead of the real one. Each call also overwrites lastPlaybackState.
     */
    internal fun playbackStateInfo(mediaPlayer: MediaPlayerWrapper): PlaybackStateInfo {
        val currentTocEntryIndex = currentTocEntry?.index ?: -1
        val currentPosition = mediaPlayer.getCurrentPosition()
        val duration = mediaPlayer.getDuration()
        val state = if (this.isBuffering) {
            PlaybackState.STATE_BUFFERING
        } else if (mediaPlayer.isPlaying) {
            PlaybackState.STATE_PLAYING
        } else if (mediaPlayer.getCurrentPosition() == 0) {
            PlaybackState.STATE_STOPPED
        } else {
            PlaybackState.STATE_PAUSED
        }
        val speed = if (mediaPlayer.isPlaying) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PlaybackSpeedProvider.default.floatValue
            } else {
                mediaPlayer.getPlaybackParams()?.speed ?: 0f
            }
        } else 0f

        val playbackStateInfo = PlaybackStateInfo(
            currentTocEntryIndex,
            currentPosition,
            duration,
            state,
            speed,
            currentTocEntry?.guid
        )
        lastPlaybackState = playbackStateInfo
        return playbackStateInfo
    }

    /**
     * Handed to each MediaPlayerWrapper. On an error it drops the player and prepares the current
     * entry again. It restores the last reported position only when that report belongs to the
     * same entry: a last state of index 3 at 42000 with current entry 3 seeks to 42000, but with
     * current entry 4 it seeks to 0. Without a current entry only the player is dropped.
     */
    private fun errorCallback(): (Exception) -> Unit {
        val launchMediaPlayer: (Exception) -> Unit = {
            mediaPlayer = null // Discard the player

            val tocEntry = currentTocEntry
            if (tocEntry != null) {
                // Restore position if possible.
                val playbackPosition = lastPlaybackState?.let { playbackState ->
                    if (tocEntry.index == playbackState.currentTocEntryIndex) {
                        playbackState.position
                    } else 0
                } ?: 0

                // The listener hears of the reset before the new player is prepared.
                listener?.onDidResetDueToError(it, lastPlaybackState)

                // Re-prepare player on error and restore it to the state before the error occurred
                // Create a new player and prepare it.
                prepareTocEntry(tocEntry).success {
                    // Seek to the previous state.
                    seekTo(playbackPosition.toLong())
                }
            }
        }

        return launchMediaPlayer
    }

    private fun playerEventListener(): Player.EventListener {
        return object : Player.EventListener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> Log.debug { "Player is idle" }
                    // STATE_READY ends any buffering, passing on whether the player is playing,
                    // and then pushes a fresh snapshot so the UI reflects the ready state.
                    Player.STATE_BUFFERING -> handleBuffering(true, false)
                    Player.STATE_READY -> {
                        val continuePlayback = mediaPlayer?.value?.isPlaying ?: false
                        handleBuffering(false, continuePlayback)
                        sendPlaybackStateInfo()
                    }
                    Player.STATE_ENDED -> {
                        onPlaybackEnded()
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.error(error)
                val sourceException = error.cause
                // A timeout while releasing leaves the current player and state untouched.
                if (sourceException is ExoTimeoutException && sourceException.timeoutOperation == ExoTimeoutException.TIMEOUT_OPERATION_RELEASE) {
                    // A timeout while releasing the player is ignored.
                    return
                }

                var relevantPlaybackStateInfo: PlaybackStateInfo? = null

                // The snapshot is taken before the release and marked STATE_ERROR; if it cannot be
                // taken, the report carries null instead.
                mediaPlayer?.value?.let { mediaPlayer ->
                    relevantPlaybackStateInfo = tryCatch {
                        playbackStateInfo(mediaPlayer)
                    }?.copy(state = PlaybackState.STATE_ERROR)

                    mediaPlayer.release(reset = false)
                }

                // The saved position lets the next play() seek back after re-preparing, and
                // clearing mediaPlayer makes play() take that re-prepare path.
                playbackPositionOnError = relevantPlaybackStateInfo?.position
                mediaPlayer = null

                listener?.onPermanentPlayerError(
                    sourceException ?: error,
                    relevantPlaybackStateInfo,
                    ErrorSource.PLAYER, if (sourceException is HttpDataSource.HttpDataSourceException) {
                        hashMapOf(
                            "Data spec" to sourceException.dataSpec.toString()
                        )
                    } else {
                        null
                    }
                )
            }
        }
    }

    private var playbackPositionOnError: Int? = null

    /**
     * Acts only on real transitions, so repeated BUFFERING events give a single
     * onDidStartBuffering and a READY event without earlier buffering sends nothing.
     */
    private fun handleBuffering(enterFlag: Boolean, continuePlayback: Boolean) {
        if (enterFlag && !isBuffering) {
            Log.debug { "Buffering start" }
            isBuffering = true
            listener?.onDidStartBuffering()
        } else if (!enterFlag && isBuffering) {
            Log.debug { "Buffering end" }
            isBuffering = false
            listener?.onDidEndBuffering(continuePlayback)
        }
    }

    /**
     * Runs when the current track reaches its end: it either starts the next TOC entry or
     * completes the book. It does nothing if the player, its wrapped ExoPlayer, the TOC or the
     * current entry is missing.
     */
    private fun onPlaybackEnded() {
        val mediaPlayer = this.mediaPlayer?.value ?: run {
            Log.error { "No player active." }
            return
        }

        val exoplayer = mediaPlayer.getMediaPlayer()
        if (exoplayer == null) {
            Log.error { "No player in wrapper." }
            return
        }

        val toc = toc ?: return
        val currentTocEntry = currentTocEntry ?: return
        val nextTocEntry = toc.nextTocEntry(currentTocEntry)

        val listener = this.listener

        Log.debug { "Current TOC entry: ${currentTocEntry}" }
        Log.debug { "Next TOC entry: ${nextTocEntry}" }

        Log.debug { "Media player duration of current entry (milliseconds): ${exoplayer.duration}" }

        // The TOC duration is in seconds, so 125 gives 125000; the value is only logged, next to
        // the player's own duration.
        val expectedDuration = 1000 * currentTocEntry.duration
        Log.debug { "Expected duration (milliseconds): ${expectedDuration}" }

        Log.debug { "Current position (milliseconds): ${exoplayer.currentPosition}" }

        // Detached before the next entry is prepared so that the ended player cannot call
        // onPlaybackEnded again.
        playerEventListener?.let {
            exoplayer.removeListener(it)
        }
        playerEventListener = null

        // The finished track's snapshot goes to onTrackWillComplete first. onTrackDidComplete
        // fires once the next entry's playback Single settles, whatever its outcome.
        nextTocEntry?.let { nextTocEntryHere ->
            Log.debug { "Playing next entry" }
            val playbackStateInfo = playbackStateInfo(mediaPlayer)
            listener?.onTrackWillComplete(playbackStateInfo)

            val nextTrackPlayback = playFromTocEntry(nextTocEntryHere)
            nextTrackPlayback.always { _, _ ->
                listener?.onTrackDidComplete(nextTocEntryHere)
            }
        } ?: run {
            Log.debug { "Book completed" }
            // The last entry has ended, so the book is completed using the finished track's
            // snapshot.
            albumCompleted(listener, toc, playbackStateInfo(mediaPlayer))
        }
    }

    /**
     * Below API M the speed is neither stored nor applied and a failed Single is returned. From M
     * on, the speed is stored even without a player, so a later startPlayback applies it, but the
     * call still fails when there is no player subject.
     */
    fun setPlaybackSpeed(speed: Float): Single<Unit> {
        Log.debug {
            "${speed}"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.playbackSpeed = speed

            return this.mediaPlayer?.let { mediaPlayer ->
                mediaPlayer.success { player ->
                    player.setPlaybackParams(PlaybackParameters(speed))
                }
            }?.map { Unit } ?: errorSingle()
        } else {
            return errorSingle()
        }
    }

    /**
     * Releases the wrapper once it is ready, but clears the field at once, so later commands fail
     * or re-prepare instead of using the old player.
     */
    fun release() {
        Log.debug { "" }
        this.mediaPlayer?.let { mediaPlayer ->
            mediaPlayer.success { it.release() }
        }
        this.mediaPlayer = null
    }

    /**
     * trackNumber is a zero-based index into the TOC entries. If it is out of range, nothing is
     * prepared, currentTocEntry stays as it was and the result still succeeds. Otherwise the
     * result succeeds once the player is ready, after the seek is issued, and playback is not
     * started.
     */
    fun prepareAudiobook(toc: Toc, trackNumber: Int, trackPosition: Long, playbackSpeed: Float): Single<Unit> {
        Log.debug { "" }
        this.toc = toc
        this.playbackSpeed = playbackSpeed

        val tocEntry: TocEntry? = toc.entries.getOrNull(trackNumber)
        return if (tocEntry != null) {
            // Stop the current playback. Seek to the proper position. Don't start playback.
            prepareTocEntry(tocEntry).success { seekTo(trackPosition) }.map { Unit }
        } else {
            Single.just(Unit)
        }
    }

    /**
     * Takes one of three paths. An existing subject starts playing once ready. With no subject but
     * a current entry, it prepares again, seeks to the position saved by onPlayerError (clearing
     * it) and starts. With neither, it fails.
     */
    fun play(): Single<PlaybackStateInfo> {
        Log.debug { "" }

        return this.mediaPlayer?.map { startPlayback(it) } ?: run {
            val tocEntry = currentTocEntry

            if (tocEntry != null) {
                // Reset the player, seek to the proper position, and play.
                prepareTocEntry(tocEntry).map {
                    playbackPositionOnError?.let { playbackPositionOnError ->
                        it.seekTo(playbackPositionOnError)
                    }
                    playbackPositionOnError = null

                    it
                }.map {
                    startPlayback(it)
                }
            } else {
                null
            }
        } ?: Single.error(Exception("Could not start playback"))
    }

    /**
     * Reapplies the stored speed every time playback starts, because a freshly prepared player
     * does not carry it over.
     */
    private fun startPlayback(mediaPlayer: MediaPlayerWrapper): PlaybackStateInfo {
        mediaPlayer.start()
        setPlaybackSpeed(playbackSpeed)

        return playbackStateInfo(mediaPlayer)
    }

    /**
     * index is zero-based; an index outside the TOC gives a failed Single and leaves playback
     * unchanged.
     */
    fun changeToTrack(index: Int): Single<Unit> {
        Log.debug { "" }

        val tocEntry = toc?.entries?.getOrNull(index)
        return if (tocEntry != null) {
            playFromTocEntry(tocEntry)
        } else {
            errorSingle()
        }
    }

    /**
     * After prepareTocEntry has stored the new subject, play() takes its first path and starts
     * that subject, not the old one.
     */
    private fun playFromTocEntry(tocEntry: TocEntry): Single<Unit> {
        Log.debug { tocEntry.toString() }
        stop()

        return prepareTocEntry(tocEntry).flatMap {
            this.play()
        }.map { Unit }
    }

    fun pause(): Single<Unit> {
        Log.debug { "" }

        return this.mediaPlayer?.success { it.pause() }?.map { Unit } ?: errorSingle()
    }

    /**
     * Stops without releasing the player, and does nothing when there is no player subject.
     */
    fun stop() {
        Log.debug { "" }
        this.mediaPlayer?.success { it.stop() }
    }

    /**
     * The skip length is taken off the current position and the result passed on unclamped: at
     * 60000 with a 15000 skip it seeks to 45000.
     */
    fun skipBackward(): Single<Unit> {
        Log.debug { "" }

        return this.mediaPlayer?.let { mediaPlayer ->
            mediaPlayer.success { player ->
                seekTo((player.getCurrentPosition() - skipDuration).toLong())
            }
        }?.map { Unit } ?: errorSingle()
    }

    fun skipForward(): Single<Unit> {
        Log.debug { "" }

        return this.mediaPlayer?.let { mediaPlayer ->
            mediaPlayer.success { player ->
                seekTo((player.getCurrentPosition() + skipDuration).toLong())
            }
        }?.map { Unit } ?: errorSingle()
    }

    /**
     * The Long position is narrowed to Int because the wrapper's seekTo takes an Int.
     */
    fun seekTo(position: Long): Single<Unit> {
        Log.debug { "" }

        return this.mediaPlayer?.success { player ->
            player.seekTo(position.toInt())
            Log.debug("new position: ${player.getCurrentPosition()}")
        }?.map { Unit } ?: errorSingle()
    }

    /**
     * Maps the current entry onto the new TOC. When no match is found, the book is treated as
     * completed. When there was no previous entry, or its offline availability differs from the
     * new one, the player is rebuilt at the same position and resumes if it was playing. The
     * snapshot is taken before the swap, so it still describes the old entry.
     */
    fun updateToc(toc: Toc) {
        Log.debug { "" }
        val mediaPlayer = this.mediaPlayer

        val playbackState = mediaPlayer?.value?.let {
            playbackStateInfo(it)
        }

        val oldTocEntry = currentTocEntry

        val newTocEntry = findOldEntryFromUpdatedToc(this.toc, toc, oldTocEntry)
        this.toc = toc
        currentTocEntry = newTocEntry

        if (newTocEntry == null) {
            albumCompleted(listener, toc, playbackState)
        } else {
            // Restart the player when the source (online vs. downloaded) of the content changes.
            if (oldTocEntry == null || oldTocEntry.isAvailableOffline != newTocEntry.isAvailableOffline) {
                Log.debug { "Switching content source, updated TOC entry available offline: ${newTocEntry.isAvailableOffline}" }

                // Position and playing state are read from the ExoPlayer before prepareTocEntry
                // releases it; each read falls back to 0 or false.
                val msPosition = mediaPlayer?.value?.getMediaPlayer()?.let { mediaPlayer ->
                    tryCatch { mediaPlayer.currentPosition }
                } ?: 0
                val isPlaying = mediaPlayer?.value?.getMediaPlayer()?.let { mediaPlayer ->
                    tryCatch { mediaPlayer.isPlaying }
                } ?: false

                // Inside map the Single returned by seekTo is not awaited, so the chain goes on as
                // soon as the player is ready.
                prepareTocEntry(newTocEntry).map {
                    seekTo(msPosition.toLong())
                }.flatMap {
                    if (isPlaying) {
                        play().map { Unit }
                    } else {
                        Single.just(Unit)
                    }
                }.subscribe { _, error ->
                    // Whenever playback state changes, send the new state to the listener for UI updates.
                    sendPlaybackStateInfo()

                    if (error == null) {
                        Log.debug { "Switched content source successfully" }
                    } else {
                        Log.warn { "Switching content source failed: ${error}" }
                    }
                }
            }
        }
    }

    /**
     * Stops playback and prepares the first entry, so the book is ready to restart.
     * onBookDidComplete follows once that player is ready, or at once when the TOC is empty.
     */
    private fun albumCompleted(listener: Listener?, toc: Toc, playbackStateInfo: PlaybackStateInfo?) {
        listener?.onBookWillComplete(playbackStateInfo)
        stop()
        val mediaPlayerResult = toc.entries.firstOrNull()?.let {
            prepareTocEntry(it)
        }
        mediaPlayerResult?.success {
            listener?.onBookDidComplete()
        } ?: run {
            listener?.onBookDidComplete()
        }
    }

    /**
     * Ordering matters here. A still-pending old subject is failed with PlayerNotUsable, so
     * anything waiting on it ends and handlePrepareError skips the report. The old player is
     * released, and the new subject is stored before any asynchronous work, so commands issued
     * meanwhile wait on it.
     */
    private fun prepareTocEntry(tocEntry: TocEntry): Single<MediaPlayerWrapper> {
        Log.debug { tocEntry.toString() }

        val oldMediaPlayer = mediaPlayer
        if (oldMediaPlayer != null && !oldMediaPlayer.isCompleted) {
            oldMediaPlayer.onError(AudiobooksError.PlayerNotUsable)
        }
        release() // Release before preparing
        currentTocEntry = tocEntry

        isBuffering = false

        val mediaPlayer = SingleSubject.create<MediaPlayerWrapper>()

        // Every failure of this subject, whether from setup or a zip error, is routed to
        // handlePrepareError.
        mediaPlayer.subscribeBy(
            { error ->
                handlePrepareError(error)
            }
        )

        this.mediaPlayer = mediaPlayer

        // Retrieve media item and content source from providers.
        val mediaItemSingle = Provider.mediaItemProvider.single.flatMap { mediaItemProvider ->
            mediaItemProvider.mediaItem(tocEntry.guid)
        }

        val dataSourceFactorySingle = Provider.cacheDataSourceFactory.single

        val drmSessionManagerFactorySingle: Single<DrmSessionManagerFactory?> = Provider.drmSessionManagerFactory.single

        val tokenProviderSingle: Single<TokenProvider> = Provider.tokenProvider.single

        val tokenSingle =
            tokenProviderSingle.flatMap { tokenProvider ->
                tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD)
            }

        val mediaPlayerCreationSingle = Single.zip(
            mediaItemSingle, dataSourceFactorySingle, tokenSingle, drmSessionManagerFactorySingle
        ) { mediaItem: MediaItem, defaultDataSourceFactory: DataSource.Factory, token: Optional<String>, drmSessionManagerFactorySingleFactory: DrmSessionManagerFactory? ->
            // A newer prepare has already discarded this subject, so no player is built for it.
            if (mediaPlayer.isCompleted) return@zip
            val mediaSourceFactory = DefaultMediaSourceFactory(defaultDataSourceFactory)

            val player = SimpleExoPlayer.Builder(context).apply {
                setMediaSourceFactory(mediaSourceFactory)
            }.build()

            // Keep the listener so that it can be removed when playback ends.
            val eventListener = playerEventListener()
            player.addListener(eventListener)
            playerEventListener = eventListener

            try {
                val dashMediaSourceFactory = DashMediaSource.Factory(defaultDataSourceFactory)

                val audioAsset = getAudioAsset(mediaItem)

                // DRM is set up only for assets flagged hasDrm. The token value is cast to String
                // as the bearer token, and keySetId may be null when the media item has no DRM
                // configuration.
                if (audioAsset != null && audioAsset.hasDrm) {
                    val bearerTokenHere = token.value as String
                    val keySetId = mediaItem.playbackProperties?.drmConfiguration?.keySetId
                    dashMediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerFactorySingleFactory!!.drmSessionManagerProvider(bearerTokenHere, keySetId))
                }
                val dashMediaSource = dashMediaSourceFactory.createMediaSource(mediaItem)

                player.addMediaSource(dashMediaSource)
                player.prepare()

                // Completing the subject releases every command queued on it, and the wrapper gets
                // errorCallback for later player errors.
                mediaPlayer.onSuccess(
                    MediaPlayerWrapper(
                        player,
                        this.errorCallback(),
                    )
                )
            } catch (e: Exception) {
                // A failure while building the source detaches and releases the new player, then
                // fails the subject unless it is already finished.
                player.removeListener(eventListener)
                player.release()
                if (!mediaPlayer.isCompleted) {
                    // Cancel preparing the player
                    mediaPlayer.onError(e)
                }
            }
        }

        // If any of the zipped sources fails, the subject is failed too. The field is cleared only
        // when it still holds this subject, so a newer preparation is not wiped out.
        mediaPlayerCreationSingle.subscribeBy({
            Log.error(it)
            if (!mediaPlayer.isCompleted) {
                // Cancel preparing the player
                mediaPlayer.onError(it)
            }
            if (this.mediaPlayer === mediaPlayer) {
                this.mediaPlayer = null
            }
        })

        // Reports CONNECTING at once, before the player exists: position 0, speed 0, and duration
        // from the TOC in milliseconds (300 seconds gives 300000).
        listener?.onDidUpdatePlaybackState(
            PlaybackStateInfo(
                tocEntry.index,
                0,
                1000 * tocEntry.duration,
                PlaybackState.STATE_CONNECTING,
                0f,
                tocEntry.guid
            )
        )

        return mediaPlayer
    }

    /**
     * PlayerNotUsable only means the subject was replaced, so it is logged and not reported. Every
     * other setup error is reported as PLAYER_SETUP, with type-specific context when the type is
     * known.
     */
    private fun handlePrepareError(error: Throwable) {
        if (error is AudiobooksError.PlayerNotUsable) {
            Log.debug("Player discarded before it became usable")
        } else {
            val extra: HashMap<String, String>? = when (error) {
                is DownloadError -> {
                    hashMapOf(
                        "URL" to error.url.toString(),
                        "Exception cause" to (error.cause?.toString() ?: ""),
                        "Exception cause message" to (error.cause?.message
                            ?: "")
                    )
                }

                is AudiobooksError.BadHttpStatus -> {
                    hashMapOf(
                        "URL" to error.url.toString(),
                        "Status code" to error.statusCode.toString()
                    )
                }

                is AudiobooksError.BadResponse -> {
                    hashMapOf(
                        "URL" to error.url.toString(),
                        "Response contents" to error.response,
                        "Status code" to error.statusCode.toString(),
                        "Exception cause" to (error.exception?.toString() ?: ""),
                        "Exception cause message" to (error.exception?.message
                            ?: "")
                    )
                }

                is AudiobooksError.TrackNotFound -> {
                    hashMapOf("Track GUID" to error.trackGuid.toString())
                }

                else -> {
                    null
                }
            }
            listener?.onPermanentPlayerError(error, null, ErrorSource.PLAYER_SETUP, extra)
        }
    }

    /**
     * Builds the failed Single that commands return when there is no player subject to act on.
     */
    private fun errorSingle(message: String? = null): Single<Unit> {
        return Single.error(
            Exception(
                message
            )
        )
    }

    /**
     * Sends a snapshot only once a player is ready; with no player subject, the snapshot fails and
     * nothing is sent.
     */
    fun sendPlaybackStateInfo() {
        playbackStateInfo().success {
            sendPlaybackStateInfo(it)
        }
    }

    private fun sendPlaybackStateInfo(playbackStateInfo: PlaybackStateInfo) {
        listener?.onDidUpdatePlaybackState(playbackStateInfo)
    }
}
