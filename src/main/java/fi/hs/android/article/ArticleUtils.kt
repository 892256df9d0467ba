/*
 * Truncates an epoch-millisecond timestamp to midnight of its day in the given time zone,
 * Europe/Helsinki by default, by zeroing the Calendar's hour, minute, second and millisecond
 * fields.
 */
package fi.hs.android.article

import java.util.Calendar
import java.util.TimeZone

val HELSINKI_TIME_ZONE: TimeZone = TimeZone.getTimeZone("Europe/Helsinki")
object ArticleUtils {
    fun startOfDay(millis: Long, timeZone: TimeZone = HELSINKI_TIME_ZONE): Long {
        return Calendar.getInstance(timeZone)
            .apply {
                timeInMillis = millis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            .timeInMillis
    }
}
