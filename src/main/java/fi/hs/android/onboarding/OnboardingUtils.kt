/*
 * Builds the timed view animations used by the onboarding screens, and turns a step id plus a
 * fragment factory into a FueStep. Each animation helper creates an Android Animation and passes
 * it through timing, and some also through interpolator. Both change and return the same object,
 * so the calls chain. A step's done state is read and written through isDoneObservable, keyed by
 * the step id.
 */
package fi.hs.android.onboarding

import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.TranslateAnimation
import androidx.fragment.app.Fragment
import com.fenravo.android.time.Duration
import fi.hs.android.common.VersionAndTimestamp
import fi.hs.android.common.api.launch.FueStep
import fi.hs.android.common.auditPreference
import fi.hs.android.common.setToCurrent
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

object OnboardingUtils {
    fun fadeIn(at: Duration, duration: Duration): Animation =
        AlphaAnimation(0f, 1f).timing(at, duration)

    fun zoomOut(context: Context, at: Duration, duration: Duration): Animation =
        AnimationUtils.loadAnimation(context, R.anim.onboarding_zoom_out)
            .timing(at, duration)
            .interpolator(DecelerateInterpolator(2f))

    /**
     * When overshoot is true this uses AccelerateDecelerateInterpolator; otherwise it decelerates
     * with factor 2. fromY and toY are absolute Y deltas in pixels.
     */
    fun animateUp(at: Duration, duration: Duration, overshoot: Boolean, fromY: Float, toY: Float): Animation =
        TranslateAnimation(0f, 0f, fromY, toY)
            .timing(at, duration)
            .interpolator(if (overshoot) AccelerateDecelerateInterpolator() else DecelerateInterpolator(2f))

    fun fueStep(id: String, fragment: () -> Fragment) = object : FueStep {
        // A step counts as done once any value is stored under its id; null means nothing was
        // stored.
        override fun isDoneObservable(context: Context): Observable<Boolean> =
            context.isDoneObservable(id).map { it != null }

        override fun setToCurrent(context: Context) =
            context.isDoneObservable(id).setToCurrent(context)

        override val fragment: () -> Fragment = fragment
    }
}

/**
 * For example, at = 500 ms and duration = 300 ms runs the animation from 500 to 800 ms after it is
 * started.
 */
fun Animation.timing(at: Duration, duration: Duration) = apply {
    startOffset = at.toMilliseconds
    this.duration = duration.toMilliseconds
    // Keeps the final state after the animation ends, so a faded-in view stays visible instead of
    // snapping back.
    fillAfter = true
}

fun Animation.interpolator(interpolator: Interpolator) = apply {
    this.interpolator = interpolator
}

/**
 * Every step uses the same preferences file name, so ids must differ or two steps would share one
 * done value.
 */
fun Context.isDoneObservable(id: String): MutableObservable<VersionAndTimestamp?> =
    ObservablePreferenceFactory.create(this, "fi.hs.android.onboarding.FueStep.PREFERENCES_FILE_NAME")
        .auditPreference(id)
