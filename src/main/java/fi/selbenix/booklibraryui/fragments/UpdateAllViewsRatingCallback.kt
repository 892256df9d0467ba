/*
 * Refreshes the rate button, and optionally the review count, once the ratings provider resolves,
 * using this entry's rating. The click handler opens the fragment's rate presenter with the user's
 * current rating.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.fragments.details.updateRateButton
import fi.selbenix.booklibraryui.fragments.details.updateReviewCount
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.common.Optional

import kotlin.Unit

internal class UpdateAllViewsRatingCallback(
  private val libraryEntry: BookLibraryEntry,
  private val binding: BooklibraryuiFragmentBookDetailsBinding,
  private val fragment: BookDetailsFragment,
) : (Optional<RatingsProvider>) -> Unit {
  override operator fun invoke(ratingsProvider: Optional<RatingsProvider>) {
    // The rating is null when no provider exists or no rating is known, and the rate button is
    // still updated with null.
    val rating = ratingsProvider.value?.rating(libraryEntry.guid)

    updateRateButton(
      binding.booklibraryuiDetailCoverHeaderContainer,
      fragment.showReviewCount,
      rating,
      onClickListener = {
        fragment.rateViewPresenter?.present(fragment.lifecycleActivity, rating?.userRating)
      }
    )

    // The review count uses the same resource flag that decides whether its container is visible
    // in onCreateView.
    if (fragment.showReviewCount) {
      updateReviewCount(binding.booklibraryuiDetailCoverHeaderContainer, rating?.summary)
    }
  }
}
