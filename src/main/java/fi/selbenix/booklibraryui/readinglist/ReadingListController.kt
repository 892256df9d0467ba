/*
 * Keeps a book reading list in step with the book library. Each edit builds a new ReadingList from
 * the store's current one, hands both to the store, and logs an event per added or removed book.
 * Removing books through this class also deletes them from bookLibrary. When the store reports a
 * change, updateListener may delete the books that left the list, and always tells library
 * listeners to refresh. Until setReadingListStore is called, reads return null or false and edits
 * reach no store.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListItem
import fi.selbenix.common.Guid

class ReadingListController(private val bookLibrary: BookLibrary) {

    /**
     * Every access goes through ?. so each method quietly does nothing before a store is set.
     */
    private var readingListStore: ReadingListStore? = null
    private val eventLogger = Provider.bookEventLogger

    val guids: List<Guid>? get() = readingListStore?.readingList?.bookGuids
    val hasReadingListStore: Boolean get() = (readingListStore != null)

    fun setReadingListStore(readingListStore: ReadingListStore) {
        // Detach from the old store first, so it can no longer call updateListener after being
        // replaced.
        this.readingListStore?.removeListener(updateListener)
        this.readingListStore = readingListStore
        readingListStore.addListener(updateListener)
    }

    fun clear() {
        readingListStore?.clear()
    }

    fun addToReadingList(guid: Guid) {
        val readingList = readingListStore?.readingList
        val existingItem = readingList?.items?.find { it.guid == guid }
        // A guid already in the list is ignored, so duplicates never enter it and no event is
        // logged.
        if (existingItem == null) {
            // With no store the list starts empty; the store update is then skipped but the add
            // event is still logged.
            val items = (readingList?.items ?: listOf()).plus(ReadingListItem.new(guid))
            updateReadingList(ReadingList(items), readingList)
        }
    }

    fun removeFromReadingList(guid: Guid) {
        val readingList = readingListStore?.readingList
        val existingItem = readingList?.items?.find { it.guid == guid }
        if (existingItem != null) {
            val items = readingList!!.items.minus(existingItem)
            updateReadingList(ReadingList(items), readingList)
            bookLibrary.delete(listOf(guid))
        }
    }

    /**
     * Unlike the single-guid overload, every given guid is passed to bookLibrary.delete, even ones
     * not in the list.
     */
    fun removeFromReadingList(guids: List<Guid>) {
        val readingList = readingListStore?.readingList ?: return
        val items = readingList.items.filter { !guids.contains(it.guid) }
        updateReadingList(ReadingList(items), readingList)
        bookLibrary.delete(guids)
    }

    fun readingListContainsGuid(guid: Guid): Boolean {
        return readingListStore?.readingList?.bookGuids?.contains(guid) ?: false
    }

    fun refreshRemoteReadingList() {
        readingListStore?.refresh()
    }

    fun refreshLocalReadingList() {
        (readingListStore?.readingList) ?: return
        // Notifies through the global BookLibraryHolder library, not the constructor's
        // bookLibrary.
        val library = BookLibraryHolder.bookLibrary ?: return
        BookLibraryHolder.notifyListenersOnLibraryUpdated(library)
    }

    fun onEmptyListPlaceholderButtonClicked() {
        readingListStore?.readingListHost?.onEmptyListPlaceholderButtonClicked()
    }

    fun emptyListPlaceholder() =
        readingListStore?.readingListHost?.emptyListPlaceholder()

    /**
     * When the store asks for it, books that left the list are deleted before listeners are told
     * the library changed.
     */
    private val updateListener = object : ReadingListDidUpdateListener {
        override fun onUpdate(newReadingList: ReadingList?, oldReadingList: ReadingList?, shouldDeleteRemovedBooks: Boolean) {
            if (shouldDeleteRemovedBooks) {
                deleteRemovedBooks(newReadingList, oldReadingList)
            }
            refreshLocalReadingList()
        }
    }

    private fun updateReadingList(readingList: ReadingList, previousList: ReadingList?) {
        readingListStore?.update(readingList, previousList)
        // A null previous list counts as empty, so every book in the new list is logged as added.
        postEventsOnReadingListUpdate(readingList, previousList ?: ReadingList(listOf()))
    }

    private fun postEventsOnReadingListUpdate(newReadingList: ReadingList, previousList: ReadingList) {
        // Set differences by guid: previous [a, b] and new [b, c] give added [c] and removed [a].
        val addedGuids = newReadingList.bookGuids - previousList.bookGuids
        val removedGuids = previousList.bookGuids - newReadingList.bookGuids
        eventLogger.get { eventLogger ->
            addedGuids.forEach {
                eventLogger.value?.logEvent("Did add book to reading list", it)
            }
            removedGuids.forEach {
                eventLogger.value?.logEvent("Did remove book from reading list", it)
            }
        }
    }

    private fun deleteRemovedBooks(newReadingList: ReadingList?, previousReadingList: ReadingList?) {
        // Without both lists no difference can be computed, so nothing is deleted.
        if (newReadingList == null || previousReadingList == null) {
            return
        }

        val removedGuids = previousReadingList.bookGuids - newReadingList.bookGuids
        bookLibrary.delete(removedGuids)
    }
}
