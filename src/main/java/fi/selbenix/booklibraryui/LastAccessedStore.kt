package fi.selbenix.booklibraryui

import android.content.Context
import fi.selbenix.common.Guid
import java.util.Date

/** Remembers when each book was last opened (for sorting the library by recent use). */
class LastAccessedStore(context: Context) {
    private val preferences = context.getSharedPreferences("richie-booklibraryui-last-accessed", Context.MODE_PRIVATE)

    fun lastAccessDate(guid: Guid): Date? {
        val time = preferences.getLong(guid.toString(), -1L)
        return if (time < 0) null else Date(time)
    }

    fun setLastAccessDate(guid: Guid, date: Date = Date()) {
        preferences.edit().putLong(guid.toString(), date.time).apply()
    }
}
