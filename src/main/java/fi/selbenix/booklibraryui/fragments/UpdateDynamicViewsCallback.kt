/*
 * Pushes the entry and its completed state into the open book actions menu once the read-books
 * store resolves.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Optional

import kotlin.Unit

internal class UpdateDynamicViewsCallback(
  private val libraryEntry: BookLibraryEntry,
  private val controller: BookActionsMenuController,
) : (Optional<ReadBooksListStore>) -> Unit {
  override fun invoke(readBooksListStore: Optional<ReadBooksListStore>) {
    controller.update(
      libraryEntry,
      readBooksListStore.value?.isCompleted(libraryEntry.guid)
    )
  }
}
