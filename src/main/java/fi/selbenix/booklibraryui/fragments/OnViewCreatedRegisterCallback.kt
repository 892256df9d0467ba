/*
 * Registers the fragment's position listener for one book guid once BookPositions resolves.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.common.Guid

import kotlin.Unit

internal class OnViewCreatedRegisterCallback(
  private val guid: Guid,
  private val fragment: BookDetailsFragment,
) : (BookPositions) -> Unit {
  override fun invoke(bookPositions: BookPositions) {
    // The registration stays in place until the fragment schedules its removal in onDestroy.
    bookPositions.register(guid, fragment.bookPositionListener)
  }
}
