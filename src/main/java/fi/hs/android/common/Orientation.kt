/*
 * Wraps a Configuration orientation int with portrait and landscape checks; toString gives a
 * lowercase name, or an empty string for any other value.
 */
package fi.hs.android.common

import android.content.res.Configuration

@JvmInline
value class Orientation(val value: Int) {
    fun isLandscape() = value == Configuration.ORIENTATION_LANDSCAPE
    fun isPortrait() = value == Configuration.ORIENTATION_PORTRAIT
    override fun toString(): String = when {
        isPortrait() -> "portrait"
        isLandscape() -> "landscape"
        else -> ""
    }
}
