/*
 * Updates the detail cover's progress overlay from an EPUB marker and an audiobook position once
 * the read-books store resolves. The completed flag comes from the store, and music entries are
 * always hidden. The binding is captured when the callback is created.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.BookProgressOverlay
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional

import kotlin.Unit

internal class BookPositionUpdateCallback(
  private val guid: Guid,
  private val fragment: BookDetailsFragment,
  private val binding: BooklibraryuiFragmentBookDetailsBinding,
  private val epubPosition: PositionMarker?,
  private val audiobookPosition: Position?,
) : (Optional<ReadBooksListStore>) -> Unit {
  override operator fun invoke(readBooksListStore: Optional<ReadBooksListStore>) {
    // An absent store counts as not completed.
    val completed = readBooksListStore.value?.isCompleted(guid) ?: false

    // With the overlay disabled this field is null, and the update is skipped.
    val overlay: BookProgressOverlay? = fragment.progressOverlay
    overlay?.update(
      containerView = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.root,
      progressView = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiProgressOverlay.booklibraryuiProgressOverlayText,
      epubPosition = epubPosition,
      audiobookPosition = audiobookPosition,
      isCompleted = completed,
      alwaysHide = fragment.book?.isMusic == true,
    )
  }
}
