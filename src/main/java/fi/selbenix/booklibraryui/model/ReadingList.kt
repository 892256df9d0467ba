/*
 * Holds a reading list in one of two forms, timed items or bare book GUIDs. Whichever form is null
 * is built from the other on first access and cached in its backing field, and it becomes an empty
 * list if both forms are null.
 */
package fi.selbenix.booklibraryui.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid
import java.util.Date

data class ReadingList(
    private var _items: List<ReadingListItem>?,
    @SerializedName("bookGuids") private var _bookGuids: List<Guid>? = null
) {
    val items: List<ReadingListItem>
        get() {
            val items = _items
            if (items == null) {
                // All items built from bookGuids share this one timestamp, so three GUIDs become
                // three items with the same Date.
                val localDate = Date()
                _items = _bookGuids?.map { ReadingListItem(it, localDate) } ?: emptyList()
            }
            return _items!!
        }

    val bookGuids: List<Guid>
        get() {
            val bookGuids = _bookGuids
            if (bookGuids == null) {
                _bookGuids = _items?.map { it.guid } ?: emptyList()
            }
            return _bookGuids!!
        }
}
