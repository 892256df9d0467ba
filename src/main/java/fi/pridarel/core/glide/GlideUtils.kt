/*
 * Loads an image URL into an ImageView with Glide, using one drawable as both placeholder and
 * error image, and a cross-fade transition that the caller can turn off.
 */
package fi.pridarel.core.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import fi.pridarel.core.base.utils.logging.ExceptionHandler

fun setImageUrl(
    context: Context,
    imageView: ImageView,
    url: String,
    isCrossFadeEnabled: Boolean = true,
    placeholderId: Int = 0
) {
    try {
        Glide.with(context)
            .load(url)
            .apply(RequestOptions().placeholder(placeholderId).error(placeholderId))
            .transition(DrawableTransitionOptions.with(DrawableCrossFadeFactory2(isCrossFadeEnabled)))
            .into(imageView)
    } catch (e: IllegalArgumentException) {
        // Only IllegalArgumentException is caught and logged here; any other exception from Glide
        // reaches the caller.
        ExceptionHandler.logUncategorizedError("setImageUrl", e)
    }
}
