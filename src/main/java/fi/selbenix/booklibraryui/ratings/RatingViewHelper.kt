/*
 * Reads the book's rating summary from the provider and either hides the container or shows the
 * formatted mean with a star icon.
 */
package fi.selbenix.booklibraryui.ratings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Guid
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper

/** Shows a book's mean rating with a star in a list row, or hides the rating views. */
internal object RatingViewHelper {
    enum class Type {
        LIST_ITEM,
        COMPOSITION
    }

    fun setImagesAndResourcesIfNeeded(
        ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>>,
        guid: Guid,
        ratingType: Type,
        ratingViewContainer: View,
        ratingLabelTextView: TextView,
        ratingImageView: ImageView
    ) {
        // Any missing link, whether no provider value, no rating for the guid or no summary, gives
        // null and hides the views.
        val summary = ratingsProvider.get()?.value?.rating(guid)?.summary
        // The views are also hidden when count is 0 or the resource flag turns the container off.
        val show = summary != null && summary.count > 0 &&
            ratingViewContainer.resources.getBoolean(R.bool.booklibraryui_show_review_count_container)
        if (!show || summary == null) {
            ratingViewContainer.visibility = View.GONE
            return
        }
        ratingViewContainer.visibility = View.VISIBLE
        ratingLabelTextView.text = summary.formattedMean
        // The let applies only to the half-star branch: COMPOSITION always gets the full star,
        // while LIST_ITEM shows full from mean 4.5 up, e.g. 4.6 full and 4.2 half.
        ratingImageView.setImageResource(
            if (ratingType == Type.COMPOSITION) R.drawable.booklibraryui_detail_review_star_full else R.drawable.booklibraryui_detail_review_star_half
                .let { if (summary.mean >= 4.5) R.drawable.booklibraryui_detail_review_star_full else it }
        )
    }
}
