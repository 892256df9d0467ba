package fi.hs.android.common.ui.constantWidthViews

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Every hour of the day with each two-same-digit minute (00, 11, ..., 55): TimeView measures
 * these to find the widest time for its format.
 */
val allHoursWithDoubleMinutes: List<Date> =
    (0..23).flatMap { hour ->
        (0..5).map { digit ->
            GregorianCalendar().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, digit * 11)
            }.time
        }
    }
