package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost

/** Where the reading list lives: the host app alone, or synced with the reading list server. */
interface ReadingListStore {
    val readingList: ReadingList?
    val readingListHost: ReadingListHost?

    fun addListener(listener: ReadingListDidUpdateListener)
    fun removeListener(listener: ReadingListDidUpdateListener)
    fun update(readingList: ReadingList, previousReadingList: ReadingList?)
    fun refresh()
    fun clear()
}

/** Hears reading list changes; shouldDeleteRemovedBooks tells whether removed books are deleted from disk. */
interface ReadingListDidUpdateListener {
    fun onUpdate(newReadingList: ReadingList?, oldReadingList: ReadingList?, shouldDeleteRemovedBooks: Boolean)
}

/** The reading list kept by the host app only (no server sync). */
class ReadingListHostStore(override val readingListHost: ReadingListHost) : ReadingListStore {
    private val listeners = linkedSetOf<ReadingListDidUpdateListener>()

    override val readingList: ReadingList? get() = readingListHost.readingList()

    override fun addListener(listener: ReadingListDidUpdateListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ReadingListDidUpdateListener) {
        listeners.remove(listener)
    }

    override fun update(readingList: ReadingList, previousReadingList: ReadingList?) {
        readingListHost.onDidUpdateReadingList(readingList, previousReadingList)
        listeners.toList().forEach { it.onUpdate(readingList, previousReadingList, false) }
    }

    override fun refresh() {
        val list = readingListHost.readingList()
        listeners.toList().forEach { it.onUpdate(list, null, false) }
    }

    override fun clear() = Unit
}
