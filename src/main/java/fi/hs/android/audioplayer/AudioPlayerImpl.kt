/*
 * Plays audio through a single ExoPlayer that is rebuilt from scratch on each internal play call,
 * which first tears down any previous player and its subscriptions. A listener on each new player
 * turns ExoPlayer playback states into the shared State observable and reports, via a callback,
 * when a concatenated source moves to another item. Errors whose message matches a byte-search
 * failure are retried once with an optional fallback source, and all others become State.ERROR
 * plus an analytics event. The transport methods only touch the current player, so before the
 * first play or after release they do nothing.
 */
package fi.hs.android.audioplayer

import android.content.Context

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.fenravo.android.FenravoUtils
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.time.Duration
import com.fenravo.android.time.milliseconds

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.audio.AudioPlayer
import fi.hs.android.common.api.audio.AudioPlayer.State
import fi.hs.android.common.api.audio.AudioSource

import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.Subscription

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class AudioPlayerImpl(private val context: Context,
                      private val analytics: Analytics) : AudioPlayer {
    /**
     * Null until the internal play builds a player and again after internalRelease, which is why
     * every use goes through a safe call.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    override val stateObservable = mutableObservable(State.STOPPED)
    /**
     * Closed and emptied by internalRelease, so after each internal play it holds only the logging
     * subscription added there.
     */
    private var subscriptions: Array<Subscription> = emptyArray()
    /**
     * Replaced on every internal play call, so a call that passes no callback clears the one set
     * before.
     */
    var onMediaSourcePlayStarted: ((mediaSourceIndex: Int) -> Unit)? = null

    override val duration: Duration
        get() = exoPlayer?.duration?.takeIf { it != C.TIME_UNSET }?.milliseconds ?: Duration.ZERO
    override val currentPosition: Duration
        get() = exoPlayer?.currentPosition?.milliseconds ?: Duration.ZERO

    override fun createAudioSource(): AudioSource = AudioSourceImpl(this)

    /**
     * Everything runs inside runInUi, like the public controls, so building, listening and
     * releasing the player share one context.
     */
    internal fun play(mediaSource: MediaSource, nonFatalErrorMediaSource: MediaSource? = null, onAudioSourcePlayStarted: ((mediaSourceIndex: Int) -> Unit)? = null) {
        runInUi {
            this@AudioPlayerImpl.onMediaSourcePlayStarted = onAudioSourcePlayStarted
            // Release must come first: it stops the old player and sets RELEASED, and the new
            // player and PREPARING follow.
            internalRelease()
            val trackSelector = DefaultTrackSelector(context)
            val loadControl = DefaultLoadControl.Builder()
                .setBackBuffer(BACK_BUFFER_DURATION.toMilliseconds.coerceIntRange(), true)
                .build()
            val renderersFactory = DefaultRenderersFactory(context)
            val mediaSourceFactory = DefaultMediaSourceFactory(context)
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val analyticsCollector = AnalyticsCollector(Clock.DEFAULT)

            exoPlayer = SimpleExoPlayer.Builder(
                context, renderersFactory, trackSelector, mediaSourceFactory, loadControl,
                bandwidthMeter, analyticsCollector
            ).build()
            val attributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_SPEECH).build()
            // The second argument lets ExoPlayer handle audio focus itself.
            exoPlayer?.setAudioAttributes(attributes, true)

            subscriptions = subscriptions +
                    stateObservable.onChange { state -> logger.debug { "state=$state" } }

            exoPlayer?.addListener(object : Player.Listener {
                // Starting at -1 makes the first discontinuity count as a change whatever window
                // it lands in.
                private var latestWindowIndex = -1

                private fun tag(): Any? {
                    // Only a concatenating source is read for per-item tags; for any other source
                    // this yields null and the callback never fires.
                    if (mediaSource !is ConcatenatingMediaSource) return null
                    return exoPlayer?.currentMediaItem?.playbackProperties?.tag
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    onError(error, nonFatalErrorMediaSource)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    onStateChanged(playbackState)
                }

                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    // Toggling playWhenReady does not change the playback state, so it is re-read
                    // here to switch between PLAYING and PAUSED.
                    exoPlayer?.let { onStateChanged(it.playbackState) }
                }

                override fun onPositionDiscontinuity(
                    oldPosition: Player.PositionInfo,
                    newPosition: Player.PositionInfo,
                    reason: Int,
                ) {
                    val currentWindowIndex = exoPlayer?.currentWindowIndex ?: -1
                    // The callback fires only when the window index changes, so seeks within one
                    // item do not trigger it. The tag is read from the current window's media
                    // item of a concatenating source, so another source type or a non-Int tag
                    // never invokes it.
                    if (latestWindowIndex != currentWindowIndex) {
                        val mediaSourceIndex = tag() as? Int
                        if (mediaSourceIndex != null) {
                            this@AudioPlayerImpl.onMediaSourcePlayStarted?.invoke(mediaSourceIndex)
                        }
                        latestWindowIndex = currentWindowIndex
                    }
                }
            })

            // Set before prepare so observers see PREPARING straight after RELEASED, before the
            // first buffering callback.
            stateObservable.value = State.PREPARING

            exoPlayer?.setMediaSource(mediaSource)
            exoPlayer?.prepare()
            // Starts playback as soon as the player reaches STATE_READY, which onStateChanged then
            // reports as PLAYING.
            exoPlayer?.playWhenReady = true
        }
    }

    /**
     * STATE_IDLE and unknown values leave the observable unchanged. For example STATE_READY with
     * playWhenReady false gives PAUSED, while STATE_BUFFERING gives PREPARING even mid-playback.
     */
    private fun onStateChanged(state: Int) {
        logger.debug { "onStateChanged state=${state.asString}" }
        when (state) {
            Player.STATE_READY -> {
                val ready = exoPlayer?.playWhenReady ?: false
                when {
                    ready -> {
                        logger.info { "state=PLAYING" }
                        stateObservable.value = State.PLAYING
                    }
                    !ready -> {
                        logger.info { "state=PAUSED" }
                        stateObservable.value = State.PAUSED
                    }
                }
            }
            Player.STATE_ENDED -> {
                logger.info { "state=COMPLETED" }
                stateObservable.value = State.COMPLETED
            }
            Player.STATE_BUFFERING -> {
                logger.info { "state=PREPARING" }
                stateObservable.value = State.PREPARING
            }
        }
    }

    private fun onError(e: ExoPlaybackException, fallbackMediaSource: MediaSource?) {
        logger.info { "onError error=${e.message}" }
        // A null message never matches, so it falls through to the error branch.
        if (e.message?.contains("Searched too many bytes") == true) {
            // Non-fatal: retry with the fallback source if one was given
            logger.info { "Searched too many bytes, retrying" }
            // With no fallback, this error neither sets ERROR nor sends analytics. The retry
            // passes no fallback and no callback, so a second matching error is not retried.
            fallbackMediaSource?.let { play(it) }
        } else {
            stateObservable.value = State.ERROR
            analytics.sendEvent(
                "audio",
                "playback-failed",
                onErrorLabel("UNKNOWN", e.cause, null)
            )
        }
    }

    /**
     * For example type UNKNOWN with an IOException cause and a null code builds "type=UNKNOWN
     * cause=IOException".
     */
    private fun onErrorLabel(type: String, cause: Throwable?, code: Int?): String {
        return buildString {
            append("type=$type")
            if (cause != null) {
                append(" cause=${cause.javaClass.simpleName}")
            }
            if (code != null) {
                append(" responseCode=$code")
            }
        }
    }

    /**
     * Used only to make state values readable in the debug log.
     */
    private val Int.asString: String
        get() = when (this) {
            Player.STATE_IDLE -> "STATE_IDLE"
            Player.STATE_BUFFERING -> "STATE_BUFFERING"
            Player.STATE_READY -> "STATE_READY"
            Player.STATE_ENDED -> "STATE_ENDED"
            else -> "Unknown"
        }

    override fun play() {
        runInUi { exoPlayer?.playWhenReady = true }
    }

    override fun pause() {
        runInUi { exoPlayer?.playWhenReady = false }
    }

    override fun fastForward(duration: Duration) {
        runInUi {
            exoPlayer?.let {
                // Clamped to the end: at 50 s of a 60 s track, skipping 30 s seeks to 60000 ms.
                it.seekTo((it.currentPosition + duration.toMilliseconds)
                    .coerceAtMost(it.duration))
            }
        }
    }

    override fun rewind(duration: Duration) {
        runInUi {
            exoPlayer?.let {
                // Clamped to the start: at 5 s, rewinding 10 s seeks to 0.
                it.seekTo((it.currentPosition - duration.toMilliseconds)
                    .coerceAtLeast(0))
            }
        }
    }

    private fun internalRelease() {
        // The player is stopped and released before the reference is dropped, so it can be garbage
        // collected and no listener on it keeps firing.
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
        // Set before the subscriptions are closed, so the logging subscription still records
        // RELEASED.
        stateObservable.value = State.RELEASED
        FenravoUtils.close(*subscriptions)
        subscriptions = emptyArray()
    }

    override fun release() {
        runInUi {
            internalRelease()
        }
    }

    override fun seek(position: Duration) {
        runInUi {
            // Unlike fastForward and rewind, the position is passed through without clamping.
            exoPlayer?.seekTo(position.toMilliseconds)
        }
    }
}
