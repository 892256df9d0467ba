/*
 * Formats an article timestamp with one of three string-resource patterns. The pattern is picked
 * by comparing the timestamp's calendar fields with the current time, using the small Calendar
 * extension at the end.
 */
package fi.hs.android.database

import android.content.Context
import com.fenravo.android.extensions.simpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.GregorianCalendar

object DatabaseUtils {
    @JvmStatic
    fun formattedArticleDate(context: Context, timeInMillis: Long): String {
        val nowCalendar = GregorianCalendar()
        val requestedCalendar = GregorianCalendar().apply { this.timeInMillis = timeInMillis }

        return context.simpleDateFormat(
            when {
                // A timestamp from another year, for example last year, always gets the pattern
                // that includes the year.
                nowCalendar.equals(requestedCalendar, YEAR).not() -> {
                    R.string.article_date_format_time_with_year
                }
                // Within the same year, a different month or day picks the month pattern; only a
                // timestamp on today's date falls through to the time-only pattern.
                nowCalendar.equals(requestedCalendar, MONTH).not() || nowCalendar.equals(requestedCalendar, DAY_OF_MONTH).not() -> {
                    R.string.article_date_format_time_with_month
                }
                else -> {
                    R.string.article_date_format_time
                }
            }
        ).format(requestedCalendar.time)
    }
}

/**
 * True when both calendars hold the same value for the one field constant given, such as YEAR; all
 * other fields are ignored.
 */
fun Calendar.equals(other: Calendar, field: Int) = this[field] == other[field]
