package fi.selbenix.booklibraryui.readinglist.sync

import fi.selbenix.booklibraryui.model.ReadingList

/**
 * With no reading list the result is empty whatever the edits.
 */
fun mergeReadingListEdits(
    edits: List<IdentifiedReadingListEdit>?,
    readingList: ReadingList?
): List<ReadingListItem> {
    val recentActive: List<ReadingListItem> = edits
        ?.filter { it.edit.newState == ReadingListEdit.NewState.ACTIVE }
        ?.map {
            ReadingListItem(it.edit.contentGuid, changedAt = it.edit.changedAt)
        } ?: emptyList()
    val recentRemoved = edits
        ?.filter { it.edit.newState == ReadingListEdit.NewState.REMOVED }
        ?.map { it.edit.contentGuid } ?: emptyList()
    return readingList
        ?.items
        ?.let { it + recentActive }
        ?.filter { !recentRemoved.contains(it.guid) }
        ?.distinctBy { it.guid }
        ?.sortedBy { it.guid.toString() } ?: emptyList()
}
