package fi.selbenix.booklibraryui.extensions

import android.content.Context
import android.graphics.Color
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.DurationFormatter

/** A duration in seconds as hours and minutes ("1 h 05 min"); null for no duration. */
fun DurationFormatter.formatDuration(context: Context, seconds: Int?): String? {
    seconds ?: return null
    return formatSeconds(
        seconds,
        hoursSeparator = context.getString(R.string.audiobooksTotalTimeRemainingHoursSeparator),
        minutesSeparator = context.getString(R.string.audiobooksTotalTimeRemainingMinutesSeparator),
        showSeconds = false
    )
}

/** A "#RRGGBB" or "#AARRGGBB" colour as an ARGB int; null when it is not a colour. */
val String.hexToArgbInt: Int?
    get() = try {
        Color.parseColor(if (startsWith("#")) this else "#$this")
    } catch (e: IllegalArgumentException) {
        null
    }
