package fi.hs.android.video.koin

import info.ljungqvist.yaol.MutableObservable

/**
 * Shared between the player controls fragment, which writes the controls' visibility and the
 * program name, and VideoActivity, which shows or hides its toolbar and title from them.
 */
interface VideoControls {
    val visibilityObservable: MutableObservable<Boolean>
    var visibility: Boolean
    val programNameObservable: MutableObservable<String>
    var programName: String
}
