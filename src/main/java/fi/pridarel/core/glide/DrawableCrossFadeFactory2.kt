package fi.pridarel.core.glide

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

/**
 * Drawable cross fade factory whose cross fading can be turned off.
 *
 * Creates transitions that optionally cross fade in new resources while animating from placeholders if one is
 * provided.
 * Use it with DrawableTransitionOptions in your Glide call chain:
 * Glide.with(context)
 *     .load(url)
 *     .apply(RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.error))
 *     .transition(DrawableTransitionOptions.with(DrawableCrossFadeFactory2(isCrossFadeEnabled)))
 *     .into(imageView)
*/
class DrawableCrossFadeFactory2(private val isCrossFadeEnabled: Boolean) : TransitionFactory<Drawable?> {

    /**
     * Creates [com.bumptech.glide.request.transition.DrawableCrossFadeTransition]s so that only one
     * instance is allocated per factory.
     */

    private var resourceTransition: DrawableCrossFadeTransition? = null

    /**
     * Images already in the memory or data disk cache appear at once; every other source shares
     * the single cached transition.
     */
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable?> {
        // Images from the memory or data disk cache are shown without a transition.
        return if (dataSource === DataSource.MEMORY_CACHE || dataSource === DataSource.DATA_DISK_CACHE) {
            NoTransition.get()
        } else {
            getResourceTransition()
        }
    }

    /**
     * Lazily creates one 150 ms transition and reuses it for every later build call. When cross
     * fade is disabled, Glide only fades the new image in and leaves the previous one in place.
     */
    fun getResourceTransition(): Transition<Drawable?> {
        if (resourceTransition == null) {
            resourceTransition = DrawableCrossFadeTransition(150, isCrossFadeEnabled)
        }
        // Non-null here, because it was assigned just above if it was missing.
        return resourceTransition!!
    }

}
