@file:JvmName("OnboardingUtilsKt")

package fi.hs.android.onboarding

import android.content.Context
import android.view.animation.Animation
import android.view.animation.Interpolator
import com.fenravo.android.time.Duration
import fi.hs.android.common.VersionAndTimestamp
import fi.hs.android.common.auditPreference
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * startOffset delays the start. fillAfter keeps the end state, so a faded-in or moved view does
 * not snap back when the animation ends.
 */
fun Animation.timing(at: Duration, duration: Duration) = apply {
    startOffset = at.toMilliseconds
    this.duration = duration.toMilliseconds
    fillAfter = true
}

fun Animation.interpolator(interpolator: Interpolator) = apply {
    this.interpolator = interpolator
}

/**
 * Every step uses one preferences file, with id as the key, so ids must be unique across steps.
 */
fun Context.isDoneObservable(id: String): MutableObservable<VersionAndTimestamp?> =
    ObservablePreferenceFactory.create(this, "fi.hs.android.onboarding.FueStep.PREFERENCES_FILE_NAME")
        .auditPreference(id)
