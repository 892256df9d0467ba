package fi.hs.android.common.location

import info.ljungqvist.yaol.MutableObservable

/**
 * Whether location based push notifications are on.
 */
interface SpnsLocation {
    val enabledObservable: MutableObservable<Boolean>
    var enabled: Boolean
}
