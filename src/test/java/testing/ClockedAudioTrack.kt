package testing

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's audio track counts everything written to it as played at once, so a player runs
 * through a stream as fast as it loads. This one plays at the track's sample rate by the (Robolectric)
 * clock, and takes no more than its buffer holds, as a device's track does: playback moves as the test
 * moves the clock. The start harness (AppLauncher) plays with it too, as a device's track plays in real time.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {

    @RealObject
    private lateinit var track: AudioTrack

    private var writtenFrames = 0L
    private var playedFrames = 0L
    private var playingSince = -1L

    private val frameSize get() = track.channelCount * 2

    private fun headFrames(): Long {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
            if (playingSince < 0) playingSince = now
            val head = playedFrames + (now - playingSince) * track.sampleRate / 1000
            // Run dry: it plays on from here when more is written.
            if (head > writtenFrames) {
                playedFrames = writtenFrames
                playingSince = now
            }
        } else if (playingSince >= 0) {
            playedFrames = minOf(writtenFrames, playedFrames + (now - playingSince) * track.sampleRate / 1000)
            playingSince = -1
        }
        return if (playingSince < 0) playedFrames
        else minOf(writtenFrames, playedFrames + (now - playingSince) * track.sampleRate / 1000)
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = headFrames().toInt()

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        val capacity = track.bufferSizeInFrames.takeIf { it > 0 } ?: (track.sampleRate / 4)
        val free = ((capacity - (writtenFrames - headFrames())) * frameSize).toInt().coerceAtLeast(0)
        val written = super.native_write_native_bytes(buffer, position, minOf(size, free), format, blocking)
        writtenFrames += written / frameSize
        return written
    }

    @Implementation
    override fun flush() {
        super.flush()
        writtenFrames = 0
        playedFrames = 0
        playingSince = -1
    }
}
