/*
 * Shows the book actions menu once the read-books store resolves, passing the entry's completed
 * state. It uses whatever controller the fragment holds at that moment.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.fragment.app.FragmentActivity

import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Optional

import kotlin.Unit

internal class OpenBookActionsMenuCallback(
private val libraryEntry: BookLibraryEntry,
private val fragment: BookDetailsFragment,
private val activity: FragmentActivity,
) : (Optional<ReadBooksListStore>) -> Unit {
override fun invoke(readBooksListStore: Optional<ReadBooksListStore>) {
  // Music entries always get null. Other entries get null only when the store is absent, and
  // otherwise get the store's completed flag for this guid.
  val isCompleted = if (libraryEntry.isMusic) null else readBooksListStore.value?.isCompleted(libraryEntry.guid)
  // Nothing is shown if the menu controller was cleared before the store resolved.
  fragment.bookActionsMenuController?.show(activity, libraryEntry, isCompleted)
}
}
