/*
 * Loads cover art and other remote images into ImageViews through the shared Picasso instance from
 * PicassoHolder, which is built asynchronously. Each load runs inside a success block on that
 * Picasso Single, so it is queued until configure has produced the instance. Cover URLs are first
 * rewritten by ScaledImageUrlProvider for the requested size. coverDimensions is a pure helper
 * that scales a source size to a fixed width.
 */
package fi.selbenix.booklibraryui.imageloading

import android.content.Context
import android.widget.ImageView
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.IntSize
import fi.selbenix.common.rx.success
import fi.selbenix.common.ui.ScaledImageUrlProvider
import jp.wasabeef.picasso.transformations.BlurTransformation
import java.net.URL

object CoverImageLoading {
    private val picasso = PicassoHolder.picasso

    fun loadCover(
        imageUrl: URL?,
        view: ImageView,
        width: Int,
        height: Int,
        targetWidth: Int? = null,
        targetHeight: Int? = null,
    ) {
        if (imageUrl != null) {
            val scaledUrl = ScaledImageUrlProvider.scaledImageUrl(imageUrl.toString(), width, height, scale = 1)
            picasso.success {
                val request = it.load(scaledUrl)
                // Resizing happens only when both target dimensions are given; otherwise Picasso
                // decodes the image at whatever size the scaled URL returns.
                if (targetWidth != null && targetHeight != null) {
                    request.resize(targetWidth, targetHeight)
                }
                request.into(view)
            }
        } else {
            // With no URL, a bundled missing-cover drawable is shown, so the view is never left
            // with a stale image.
            picasso.success {
                it.load(R.drawable.booklibraryui_missing_cover).into(view)
            }
        }
    }

    fun loadBlurredCover(context: Context?, imageUrl: URL?, view: ImageView, width: Int, height: Int) {
        // With no context or no URL nothing is loaded and the view keeps whatever it showed
        // before.
        if (context != null && imageUrl != null) {
            val scaledUrl = ScaledImageUrlProvider.scaledImageUrl(imageUrl.toString(), width, height, scale = 1)
            picasso.success {
                it.load(scaledUrl).transform(BlurTransformation(context)).into(view)
            }
        }
    }

    fun loadImage(imageUrl: String?, width: Int, view: ImageView) {
        imageUrl ?: return
        picasso.success {
            // A height of 0 lets Picasso derive the height from the image's aspect ratio at the
            // given width.
            it.load(imageUrl).resize(width, 0).into(view)
        }
    }

    fun coverDimensions(targetWidth: Int, sourceWidth: Int, sourceHeight: Int): IntSize {
        // The ratio is computed in floating point because integer division would truncate it; for
        // example, target 200 with a 400x600 source gives 0.5 and a size of 200x300.
        return IntSize(targetWidth, (sourceHeight * (targetWidth / sourceWidth.toFloat())).toInt())
    }
}
