/*
 * Asks the configured overlay provider for a description keyed by the entry's guid and overlay
 * type, then fills the overlay binding from it.
 */
package fi.selbenix.booklibraryui

import android.view.View
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding
import fi.selbenix.booklibraryui.library.LibraryEntry

/**
 * Updates the book covers of a library with book cover overlays.
 */
object BookCoverOverlayHandler {
    fun updateCoverOverlay(
        libraryEntry: LibraryEntry,
        binding: BooklibraryuiBookCoverOverlayBinding,
        type: BookCoverOverlayProvider.Type
    ) {
        val coverOverlayProvider = Provider.coverOverlayProvider
        // Without a provider the binding is left unchanged, so the container keeps whatever
        // visibility it already had.
        if (coverOverlayProvider != null) {
            val description = coverOverlayProvider.overlayForBookCover(libraryEntry.guid, type)
            if (description != null) {
                binding.booklibraryuiBookListItemCoverOverlayContainer.visibility = View.VISIBLE
                binding.booklibraryuiBookListItemCoverOverlayTitle.text = description.title
                binding.booklibraryuiBookListItemCoverOverlayDescription.text =
                    description.description
            } else {
                // Hiding with GONE also drops the container from layout, not just from view.
                binding.booklibraryuiBookListItemCoverOverlayContainer.visibility = View.GONE
            }
        }
    }
}
