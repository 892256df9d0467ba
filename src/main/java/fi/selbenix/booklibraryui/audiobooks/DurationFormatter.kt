/*
 * Formats a count of seconds as text such as 1:05:09 or 5:09, with separators, padding and the
 * seconds part chosen by the caller.
 */
package fi.selbenix.booklibraryui.audiobooks

object DurationFormatter {
    fun formatSeconds(
        totalSeconds: Int,
        hoursSeparator: String = ":",
        minutesSeparator: String = ":",
        zeroPadMinutes: Boolean = true,
        secondsSuffix: String = "",
        showSeconds: Boolean = true,
        zeroPadSeconds: Boolean = true
    ): String {
        // Example: 3909 seconds gives 65 whole minutes and so 1 hour, then 5 minutes and 9
        // seconds.
        val hours = (totalSeconds / 60) / 60
        val minutes = ((totalSeconds / 60) - (hours * 60))
        val seconds = totalSeconds - (minutes * 60) - (hours * 60 * 60)
        val stringSeconds = if (showSeconds) {
            if (seconds < 10 && zeroPadSeconds) {
                "0${seconds}$secondsSuffix"
            } else {
                "$seconds$secondsSuffix"
            }
        } else {
            ""
        }
        // Without hours, minutes are never padded, so 309 seconds gives 5:09. With showSeconds
        // false, the result still ends in the minutes separator.
        return if (hours == 0) {
            "${minutes}$minutesSeparator$stringSeconds"
        } else {
            val stringMins = minutes.let { if (it < 10 && zeroPadMinutes) "0$it" else "$it" }
            "${hours}$hoursSeparator$stringMins$minutesSeparator$stringSeconds"
        }
    }
}
