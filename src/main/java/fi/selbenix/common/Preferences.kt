package fi.selbenix.common

import android.content.SharedPreferences
import java.util.Date

/** A date stored as epoch milliseconds; null when the key is missing. */
fun SharedPreferences.getDate(key: String): Date? =
    if (contains(key)) Date(getLong(key, 0L)) else null

fun SharedPreferences.Editor.putDate(key: String, date: Date?): SharedPreferences.Editor =
    if (date == null) remove(key) else putLong(key, date.time)
