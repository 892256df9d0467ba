package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional

/** On resume, asks BookPositions for the book's current positions. */
internal class BookPositionResumeCallback(private val guid: Guid) : (BookPositions) -> Unit {
    override fun invoke(bookPositions: BookPositions) {
        bookPositions.requestUpdate(guid)
    }
}

/** On destroy, removes the fragment's position listener for this guid. */
internal class BookPositionDestroyCallback(
    private val guid: Guid,
    private val fragment: BookDetailsFragment,
) : (BookPositions) -> Unit {
    override fun invoke(bookPositions: BookPositions) {
        bookPositions.unregister(guid, fragment.bookPositionListener)
    }
}

/** Marks the book read or unread in the read books list, when that list exists. */
internal class MarkAsReadCallback(
    private val guid: Guid,
    private val markAsRead: Boolean,
) : (Optional<ReadBooksListStore>) -> Unit {
    override fun invoke(readBooksListStore: Optional<ReadBooksListStore>) {
        readBooksListStore.value?.setCompleted(guid, markAsRead)
    }
}
