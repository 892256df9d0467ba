/*
 * Asks BookPositions to refresh this entry's position during a full view update.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.library.BookLibraryEntry

import kotlin.Unit

internal class UpdateAllViewsPositionCallback(
  private val libraryEntry: BookLibraryEntry,
) : (BookPositions) -> Unit {
  override operator fun invoke(bookPositions: BookPositions) {
    // This is a request only. No view is changed here.
    bookPositions.requestUpdate(libraryEntry.guid)
  }
}
