/*
 * Fills the rating parts of the detail cover header: the rate button that shows the user's own
 * rating, and the review summary with its count and a row of five star images. Both functions hide
 * their view when there is nothing to show. The button also gets the click listener passed in.
 */
package fi.selbenix.booklibraryui.fragments.details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.math.MathUtils
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.ratings.Rating
import fi.selbenix.booklibraryui.ratings.RatingsSummary
import fi.selbenix.common.utils.CompatUtils

internal fun updateRateButton(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    showReviewCount: Boolean,
    rating: Rating?,
    onClickListener: View.OnClickListener
) {
    if (showReviewCount) {
        binding.booklibraryuiDetailSecondaryRateButton.visibility = View.VISIBLE

        val resources = binding.root.resources

        // The selected state with a numeric label is used only when the user rating is present;
        // otherwise the button goes back to its unselected state with the icon shown.
        rating?.userRating?.toInt()?.let { userRating ->
            binding.booklibraryuiDetailSecondaryRateButton.isSelected = true
            binding.booklibraryuiDetailSecondaryRateButtonIcon.visibility = View.GONE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.visibility = View.VISIBLE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.text =
                resources.getString(R.string.booklibraryui_detail_secondary_rate_button_rating, userRating)
            binding.booklibraryuiDetailSecondaryRateButtonLabel.text =
                resources.getString(R.string.booklibraryui_detail_secondary_rate_selected)
        } ?: run {
            binding.booklibraryuiDetailSecondaryRateButton.isSelected = false
            binding.booklibraryuiDetailSecondaryRateButtonIcon.visibility = View.VISIBLE
            binding.booklibraryuiDetailSecondaryRateButtonContentLabel.visibility = View.GONE
            binding.booklibraryuiDetailSecondaryRateButtonLabel.text =
                resources.getString(R.string.booklibraryui_detail_secondary_rate_unselected)
        }

        // The listener is attached in both the rated and unrated states, but not when the button
        // is hidden.
        binding.booklibraryuiDetailSecondaryRateButton.setOnClickListener(onClickListener)
    } else {
        binding.booklibraryuiDetailSecondaryRateButton.visibility = View.GONE
    }
}

internal fun updateReviewCount(
    binding: BooklibraryuiDetailCoverHeaderBinding,
    ratingsSummary: RatingsSummary?
) {
    if (ratingsSummary == null) {
        binding.booklibraryuiDetailReviewCountContainer.visibility = View.GONE
        return
    }

    val context = binding.root.context
    val resources = binding.root.resources

    binding.booklibraryuiDetailReviewCountContainer.visibility = View.VISIBLE
    // The count is passed twice: once to choose the plural form and once as the number to format.
    binding.booklibraryuiDetailReviewCount.text =
        resources.getQuantityString(
            R.plurals.booklibraryui_detail_review_count,
            ratingsSummary.count,
            ratingsSummary.count
        )

    // Old stars are removed first so that repeated calls don't keep adding more.
    binding.booklibraryuiDetailReviewCountStars.removeAllViews()

    // Clamping keeps the star count between 0 and 5 even for a mean outside that range.
    val stars = MathUtils.clamp(ratingsSummary.mean, 0.0, 5.0)
    // Star i depends on how far the mean goes past i. Below 0.1 it is empty, below 0.9 it is half,
    // otherwise it is full. For a mean of 3.5 that gives three full stars, then a half star (0.5),
    // then an empty star (-0.5). A mean of 3.95 fills the fourth star (0.95).
    for (drawable in (0 until 5)
        .map { nextInt ->
            stars.minus(nextInt.toDouble()).let {
                when {
                    it < 0.1 -> CompatUtils.getDrawableCompat(
                        resources,
                        R.drawable.booklibraryui_detail_review_star_empty
                    )
                    it < 0.9 -> CompatUtils.getDrawableCompat(
                        resources,
                        R.drawable.booklibraryui_detail_review_star_half
                    )
                    else -> CompatUtils.getDrawableCompat(
                        resources,
                        R.drawable.booklibraryui_detail_review_star_full
                    )
                }
            }
        }) {
        val imageView = ImageView(context)
        imageView.setImageDrawable(drawable)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each star gets the same margin on both sides, so the row stays evenly spaced.
        layoutParams.leftMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
        layoutParams.rightMargin = resources.getDimension(R.dimen.booklibraryui_review_star_side_margin).toInt()
        imageView.layoutParams = layoutParams
        binding.booklibraryuiDetailReviewCountStars.addView(imageView)
    }
}
