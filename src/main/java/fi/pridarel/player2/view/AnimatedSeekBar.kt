package fi.pridarel.player2.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Seek bar that moves to a new position with an animation instead of jumping there.
 */
class AnimatedSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var progressAnimator: ObjectAnimator? = null

    /**
     * Sets max and animates the progress to current over animationLength ms. With preventAutoJump
     * the bar stays where it is while a running animation or a drag has it.
     */
    fun setValues(current: Int, max: Int, preventAutoJump: Boolean, animationLength: Long) {
        if (this.max != max) {
            this.max = max
        }
        if (preventAutoJump && (progressAnimator?.isRunning == true || isPressed)) {
            return
        }
        cancelProgressAnimation()
        if (animationLength <= 0L) {
            progress = current
            return
        }
        progressAnimator = ObjectAnimator.ofInt(this, "progress", progress, current).apply {
            duration = animationLength
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun cancelProgressAnimation() {
        progressAnimator?.cancel()
        progressAnimator = null
    }

    companion object {
        const val FAST_ANIMATION = 100L
        const val NORMAL_ANIMATION = 1000L
    }
}
