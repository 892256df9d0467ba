/*
 * Drives an audio seek bar and three time labels from media session playback states. Each
 * playbackStateChanged call cancels any running animator, loads the reported position and duration
 * into the bar, and while playing starts a linear ValueAnimator that carries the bar to its max in
 * wall-clock time scaled by playback speed. Every progress change, whether from the animator, a
 * user drag or a new state, runs updateLabels, which rewrites labels only when their whole-second
 * values change and reports book-wide progress to the TotalProgressListener. While the user drags,
 * the animator cancels itself on its next frame, and the chosen position goes to SeekListener when
 * the touch ends.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.support.v4.media.session.PlaybackStateCompat
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Log

internal class AudioSeekBarController(
    private val seekBar: SeekBar,
    private val listener: SeekListener,
    private val totalProgressListener: TotalProgressListener,
    private val positionLabel: TextView,
    private val remainingLabel: TextView,
    private val totalRemainingLabel: TextView,
) {
    interface SeekListener {
        fun onSeek(position: Int)
    }

    interface TotalProgressListener {
        fun onUpdate(
            totalProgress: Int,
            totalRemainingDuration: Int,
        )
    }

    @SuppressLint("SwitchIntDef")
    fun playbackStateChanged(
        state: PlaybackStateCompat?,
        duration: Long?,
        previousTocEntriesDuration: Int,
        remainingTocEntriesDuration: Int,
    ) {
        // Stops the previous animator so it can't keep writing stale values into the bar alongside
        // the new one.
        progressAnimator?.cancel()
        progressAnimator = null
        progress = state?.position?.toInt() ?: 0
        this.duration = duration?.toInt() ?: 0

        // A null, 0 or 1 ms duration leaves the bar's earlier progress and max untouched, so the
        // animation below then runs against the old max.
        if (progress >= 0 && this.duration > 1) {
            seekBar.progress = progress
            seekBar.max = this.duration
        }

        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                seekBar.isEnabled = true

                // Int divided by Float gives Float milliseconds, e.g. max 60000, progress 15000,
                // speed 1.5 gives 45000 / 1.5 = 30000 ms.
                val dur = ((seekBar.max - progress) / state.playbackSpeed)
                Log.verbose { "animation time: $dur" }
                // A NaN duration is treated like a negative one.
                if (!(dur >= 0)) {
                    Log.warn { "Duration is negative" }
                } else {
                    val animator =
                        ValueAnimator
                            .ofInt(progress, seekBar.max)
                            .setDuration(dur.toLong())
                    animator.interpolator = LinearInterpolator()
                    animator.addUpdateListener { onAnimationUpdate(it) }
                    animator.start()
                    progressAnimator = animator
                }
            }
            else ->
                seekBar.isEnabled = when (state?.state) {
                    PlaybackStateCompat.STATE_ERROR,
                    PlaybackStateCompat.STATE_BUFFERING,
                    PlaybackStateCompat.STATE_CONNECTING,
                    null,
                    -> false
                    else -> true
                }
        }

        this.previousTocEntriesDuration = previousTocEntriesDuration
        this.remainingTocEntriesDuration = remainingTocEntriesDuration

        // Kept so updateLabels can dim the total-remaining label when not playing.
        lastState = state
        updateLabels()
    }

    private val seekBarChangedListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean,
            ) {
                updateLabels()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Reports the dragged position before clearing isTracking.
                listener.onSeek(this@AudioSeekBarController.seekBar.progress)
                isTracking = false
            }
        }

    private fun onAnimationUpdate(animation: ValueAnimator?) {
        // Cancelling here means the bar stays still until the next playbackStateChanged starts a
        // fresh animator.
        if (isTracking) {
            animation?.cancel()
            return
        }

        // ofInt yields Int values; a null animation falls back to 0.
        val value = (animation?.animatedValue ?: 0) as Int
        seekBar.progress = value
        updateLabels()
    }

    private var progress = 0
    private var duration = 0
    private var isTracking = false
    /**
     * -1 means no table-of-contents totals yet; updateLabels skips the total label while
     * remainingTocEntriesDuration is not positive.
     */
    private var previousTocEntriesDuration = -1
    private var remainingTocEntriesDuration = -1
    /**
     * -1 never equals a real second count, so the first updateLabels call always writes the
     * labels.
     */
    private var cachedPosition = -1
    private var cachedDuration = -1
    private var cachedTotalRemainingDuration = -1
    private var lastState: PlaybackStateCompat? = null
    private var progressAnimator: ValueAnimator? = null

    init {
        seekBar.setOnSeekBarChangeListener(seekBarChangedListener)
    }

    @SuppressLint("SetTextI18n")
    private fun updateLabels() {
        // Milliseconds truncated to whole seconds, e.g. 61500 becomes 61.
        val position = seekBar.progress / 1000
        val duration = seekBar.max / 1000

        if (position != cachedPosition || duration != cachedDuration) {
            positionLabel.text = DurationFormatter.formatSeconds(position)
            remainingLabel.text = "-" + DurationFormatter.formatSeconds(duration - position)
            cachedPosition = position
            cachedDuration = duration
        }

        if (remainingTocEntriesDuration > 0) {
            // Treated as seconds, e.g. 3600 remaining in later entries with position 61 gives
            // 3539.
            val totalSecondsRemaining = remainingTocEntriesDuration - position
            if (totalSecondsRemaining != cachedTotalRemainingDuration) {
                val context = totalRemainingLabel.context
                val remainingString =
                    DurationFormatter.formatSeconds(
                        totalSecondsRemaining,
                        hoursSeparator = context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
                        minutesSeparator =
                            context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
                    )
                totalRemainingLabel.text = context.getString(R.string.audiobooksTotalTimeRemaining, remainingString)
                cachedTotalRemainingDuration = totalSecondsRemaining

                // Sent only when the remaining seconds change, at most once per second of
                // playback.
                totalProgressListener.onUpdate(
                    previousTocEntriesDuration + position,
                    totalSecondsRemaining,
                )
            }
        }

        val currentState = lastState
        // Runs on every call, even when no text changed.
        totalRemainingLabel.isEnabled =
            currentState != null && currentState.state == PlaybackStateCompat.STATE_PLAYING
    }
}
