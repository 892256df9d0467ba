package fi.hs.android.common.databinding

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.StateSet
import android.widget.ImageView

import androidx.core.graphics.drawable.toDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenravo.android.extensions.isActivityDestroyedOrFinishing
import com.fenravo.android.getColorCompat
import com.fenravo.android.takeIfNoneNull

import fi.hs.android.common.api.config.RemoteConfig

import java.util.UUID

internal fun updateImageUrlImpl(
    remoteConfig: RemoteConfig,
    view: ImageView,
    url: String?,
    placeholderDrawable: Drawable?,
) {
    (placeholderDrawable ?: view.context.getColorCompat(R.color.image_binding_placeholder_color).toDrawable())
        .let { drawable ->
            val options = RequestOptions().placeholder(drawable)
            updateImageUrlImpl(remoteConfig, view, url, options) { imageView ->
                imageView.setImageDrawable(drawable)
            }
        }
}

/**
 * A "{width}" placeholder in the [url] is expanded with the measured width of the [view] before loading.
 * If nothing gets loaded, [setDefaultDrawable] is applied to the [view].
 */
internal fun updateImageUrlImpl(
    remoteConfig: RemoteConfig,
    view: ImageView,
    url: String?,
    options: RequestOptions,
    setDefaultDrawable: (ImageView) -> Unit,
) {
    // Glide.with rejects a destroyed activity, so calls made after teardown do nothing, not even
    // the default drawable.
    if (!view.isActivityDestroyedOrFinishing) {
        val target = url
            ?.let { imageUrl ->
                val finalUrl =
                    imageUrl.takeIf { !it.contains("{width}") }
                        ?: remoteConfig.picture.getFinalUrl(
                            imageUrl,
                            view.measuredWidth,
                        )
                finalUrl?.let { Glide.with(view.context).load(it).apply(options).into(view) }
            }
        // Reached when url is null or getFinalUrl returns null.
        if (target == null) {
            setDefaultDrawable(view)
        }
    }
}

/**
 * @param imageView the view to update state image of
 * @param defaultUrl the URL of the default image
 * @param activatedUrl the URL of a possible "activated" state image
 * @param width optional target width of the images
 * @param height optional target height of the images
 */
internal fun updateStateImage(imageView: ImageView, defaultUrl: String?, activatedUrl: String?, width: Float?, height: Float?) {
    if (imageView.isActivityDestroyedOrFinishing) {
        return
    }
    // Throws IllegalArgumentException naming the XML attribute that must be set.
    requireNotNull(defaultUrl) {
        "'app:imageDefault' must be defined"
    }
    // Every call tags a fresh random id on the view, replacing the previous one, so each call's
    // targets carry an id of their own.
    val instanceId = UUID.randomUUID().also { imageView.setTag(R.id.tag_image_url, it) }

    // Gray placeholder
    val placeholder = Color.argb(10, 0, 0, 0).toDrawable()

    val targetHandler = StateListTargetHandler(
        imageView,
        (width?.toInt() to height?.toInt()).takeIfNoneNull(),
        instanceId,
    )

    // Activated images:
    activatedUrl?.let {
        // Requested before the wildcard target. StateSet.WILD_CARD matches every state, so an
        // activated entry placed after it would never be chosen.
        Glide.with(imageView.context)
            .load(activatedUrl)
            .apply(RequestOptions().placeholder(placeholder))
            .into(targetHandler.newTarget(intArrayOf(android.R.attr.state_activated)))
    }

    // This is the default (also null state)
    Glide.with(imageView.context)
        .load(defaultUrl)
        .apply(RequestOptions().placeholder(placeholder))
        .into(targetHandler.newTarget(StateSet.WILD_CARD))
}
