package fi.selbenix.booklibraryui.audiobooks

import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * One prepared ExoPlayer for a track, with the position in milliseconds as Int. onError is the
 * audio player's handler that rebuilds a broken player.
 */
internal class MediaPlayerWrapper(
    private val player: SimpleExoPlayer,
    val onError: (Exception) -> Unit
) {
    fun getMediaPlayer(): SimpleExoPlayer = player

    val isPlaying: Boolean get() = player.playWhenReady && player.playbackState != SimpleExoPlayer.STATE_ENDED

    @get:JvmName("currentPositionValue")
    val currentPosition: Int get() = player.currentPosition.toInt()

    fun getCurrentPosition(): Int = currentPosition

    fun getDuration(): Int = player.duration.let { if (it < 0) 0 else it.toInt() }

    fun getPlaybackParams(): PlaybackParameters? = player.playbackParameters

    fun setPlaybackParams(parameters: PlaybackParameters) {
        player.setPlaybackParameters(parameters)
    }

    fun start() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun stop() {
        player.stop()
    }

    fun seekTo(positionMs: Int) {
        player.seekTo(positionMs.toLong())
    }

    /** Stops and frees the player; with reset, the player is first stopped and its media cleared. */
    fun release(reset: Boolean = true) {
        if (reset) {
            player.stop()
            player.clearMediaItems()
        }
        player.release()
    }
}
