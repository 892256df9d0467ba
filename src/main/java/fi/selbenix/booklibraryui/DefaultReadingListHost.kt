/*
 * Reading list host that keeps only the book GUIDs, in private shared preferences. On construction
 * it rebuilds a ReadingList from the stored GUID strings, stamping every item with the current
 * time because no timestamps are stored. Each update writes the new list's GUIDs back and replaces
 * the in-memory list that readingList() returns.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import java.util.Date

class DefaultReadingListHost(context: Context) : ReadingListHost {
    private val preferences: SharedPreferences = context.getSharedPreferences("prefs_reading_list",
            Context.MODE_PRIVATE)

    private var readingList: ReadingList? = null

    init {
        // Strings that Guid.newGuid maps to null are dropped by mapNotNull; with nothing stored,
        // the empty default gives an empty list rather than null.
        val readingListGuids = preferences.getStringSet("reading_list_guids", setOf())?.mapNotNull { Guid.newGuid(it) }
        if (readingListGuids != null) {
            val lastModifiedTimestamp = Date()
            val readingListItems = readingListGuids.map { ReadingListItem(it, lastModifiedTimestamp) }
            readingList = ReadingList(readingListItems)

        }
    }

    override fun readingList(): ReadingList? {
        return readingList
    }

    override fun onDidUpdateReadingList(list: ReadingList, previousList: ReadingList?) {
        // Storing a string set drops duplicate GUIDs, so repeated entries do not survive a
        // restart.
        val bookGuids = list.bookGuids.map { it.toString() }.toSet()
        preferences.edit()
                .putStringSet("reading_list_guids", bookGuids)
                .apply()

        // apply writes asynchronously, but the cached list is swapped at once so readingList()
        // reflects the update immediately.
        this.readingList = list
    }

    override fun emptyListPlaceholder(): ReadingListHost.EmptyListPlaceholderStrings? {
        return null
    }

    override fun onEmptyListPlaceholderButtonClicked() {
        // NOOP
    }
}
