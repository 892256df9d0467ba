/*
 * Loads a Picture into an ImageView with Glide, choosing a sized URL from the view's measured
 * size. setPicture handles the null and dying-activity cases, then calls setPictureInternal. When
 * that returns false because the needed size is not yet measured, setPicture retries on each
 * layout change until a load starts. The retry listener lives in a view tag, so each view holds at
 * most one. A local file in the given base dir takes precedence over the network URL.
 */
package fi.hs.android.common.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fenravo.android.isNull
import com.fenravo.android.extensions.isActivityDestroyedOrFinishing
import com.fenravo.android.extensions.percent

import fi.hs.android.common.R
import fi.hs.android.common.api.issue.PictureUrlProvider
import fi.hs.android.common.api.model.Picture
import fi.hs.android.common.api.network.PictureBaseDir
import fi.hs.android.common.svg.GlideApp
import fi.hs.android.common.ui.RatioImageView

import kotlin.math.abs
import android.view.View
import mu.KLogger
import mu.KotlinLogging

/** Provides utilities for setting the picture for the given [ImageView] */
class ImageUtils(val pictureUrlProvider: PictureUrlProvider) {

  fun setPictureInternal(
    view: ImageView,
    picture: Picture,
    dir: PictureBaseDir?,
    mode: LoadMode,
    dimensionListener: ((width: Int, height: Int) -> Unit)?
  ): Boolean {
    // Returning true counts as handled, so no layout retry is installed while the activity is
    // going away.
    if (view.isActivityDestroyedOrFinishing) {
      return true
    }

    // Zero means not yet measured; the null then makes the URL step fail and triggers a retry.
    val width = view.measuredWidth.takeIf { it != 0 }
    val height = view.measuredHeight.takeIf { it != 0 }

    // Square only in width mode, when the view has no fixed ratio and width/height is close to 1.
    // For example, 100x103 gives a ratio of about 0.971.
    val square =
      mode == LoadMode.BY_WIDTH &&
        (view as? RatioImageView)?.ratio.isNull() &&
        (width != null && height != null && abs(width / height.toDouble() - 1) < 5.percent)

    // If the dimension the chosen mode needs is missing, this yields null and the method returns
    // false, so the caller waits for layout.
    val url =
      when {
        square -> width?.let { pictureUrlProvider.squareByWidth(picture, it) }
        mode == LoadMode.BY_HEIGHT -> height?.let { pictureUrlProvider.byHeight(picture, it) }
        mode == LoadMode.FILL ->
          if (width != null && height != null) {
            pictureUrlProvider.fill(picture, width, height)
          } else {
            null
          }
        else -> width?.let { pictureUrlProvider.byWidth(picture, it) }
      }
        ?.value
        ?: return false

    // The square flag selects which stored variant is looked up. A file that does not exist falls
    // through to the network load.
    val localPictureFile =
      dir?.pictureFile(picture.id, square)?.takeIf { it.exists() }
    if (localPictureFile != null) {
      Glide.with(view.context)
        .load(localPictureFile)
        .listener(dimensionListener?.let { ImageSizeRequestListener(it) })
        .into(view)

      logger.trace { "ImageUtils::setPictureInternal > using a local picture '$localPictureFile'" }
      return true
    }

    // The unsized placeholder is used only when the picture has a ratio and the view is a
    // RatioImageView that takes that ratio; otherwise the 16x9 one is used.
    val placeHolderDrawable =
      if (picture.ratio == null || view !is RatioImageView)
        R.drawable.image_placeholder_16x9
      else R.drawable.image_placeholder_unsized

    val errorDrawable =
      if (picture.ratio == null || view !is RatioImageView)
        R.drawable.image_error_16x9
      else R.drawable.image_error_unsized

    GlideApp.with(view.context)
      .load(url)
      .listener(dimensionListener?.let { ImageSizeRequestListener(it) })
      .apply(RequestOptions().placeholder(placeHolderDrawable).error(errorDrawable))
      .into(view)

    logger.trace { "ImageUtils::setPictureInternal > using network picture '$url'" }
    return true
  }

  /**
   * Chooses which dimension sizes the requested URL; FILL needs both width and height.
   */
  enum class LoadMode {
    BY_WIDTH,
    BY_HEIGHT,
    FILL
  }
  /**
   * sets a given picture for the given image view.
   */
  fun setPicture(
    imageView: ImageView,
    picture: Picture?,
    dir: PictureBaseDir? = null,
    loadMode: LoadMode = LoadMode.BY_WIDTH,
    dimensionListener: ((width: Int, height: Int) -> Unit)? = null
  ) {
    // A null picture detaches any pending retry, cancels the Glide load unless the activity is
    // gone, and shows the default placeholder.
    if (picture == null) {
      imageView.setPictureOnLayoutChangeListener(null)
      if (!imageView.isActivityDestroyedOrFinishing) {
        Glide.with(imageView.context).clear(imageView)
      }
      imageView.setImageResource(R.drawable.image_placeholder_16x9)
      return
    }
    if (imageView.isActivityDestroyedOrFinishing) {
      logger.debug { "ImageUtils::setPicture > Not loading picture into destroyed Activity" }
      return
    }
    (imageView as? RatioImageView)?.ratio = picture.ratio

    // The lambda re-reads the measured size on each call, so the layout listener can retry it.
    val loadImage = { setPictureInternal(imageView, picture, dir, loadMode, dimensionListener) }

    // Drops a retry left by an earlier call, so a reused view cannot later load the previous
    // picture.
    imageView.setPictureOnLayoutChangeListener(null)
    if (!loadImage()) {
      // when image view isn't properly configured, we need to wait for its size to become
      // determined
      imageView.setPictureOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (loadImage()) {
          // The listener is detached once a load has started, so later layouts don't reload the
          // picture.
          imageView.setPictureOnLayoutChangeListener(null)
        }
      }
    }
  }

  /** Used for passing on the width and height of the loaded image */
  class ImageSizeRequestListener(private val callback: (width: Int, height: Int) -> Unit) :
    RequestListener<Drawable> {

    /**
     * Returning false lets Glide still apply the error drawable.
     */
    override fun onLoadFailed(
      e: GlideException?,
      model: Any?,
      target: Target<Drawable>?,
      isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
      resource: Drawable?,
      model: Any?,
      target: Target<Drawable>?,
      dataSource: DataSource?,
      isFirstResource: Boolean
    ): Boolean {
      resource?.let { drawable -> callback(drawable.intrinsicWidth, drawable.intrinsicHeight) }
      // Returning false leaves Glide to set the drawable on the target itself.
      return false
    }
  }
}

/**
 * One logger is shared by the top-level functions and ImageUtils.
 */
val logger: KLogger = KotlinLogging.logger {}

/**
 * The listener is kept under a view tag so the previous one can be found and removed; passing null
 * only removes it.
 */
fun ImageView.setPictureOnLayoutChangeListener(listener: View.OnLayoutChangeListener?) {
  val key = R.id.setPictureOnLayoutChangeListener
  (getTag(key) as? View.OnLayoutChangeListener)?.let(this::removeOnLayoutChangeListener)
  setTag(key, listener)
  listener?.let(this::addOnLayoutChangeListener)
}
