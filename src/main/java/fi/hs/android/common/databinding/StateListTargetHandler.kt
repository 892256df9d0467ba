/*
 * Loads one drawable per view state and shows them together as a single StateListDrawable once all
 * of them have arrived. Each newTarget call registers a state set as pending and returns a Glide
 * target whose callback fills in that state's drawable through onTargetDone. The drawable is
 * applied only when no state is still pending and the view's tag still matches this handler's
 * UUID.
 */
package fi.hs.android.common.databinding

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import fi.hs.android.common.R
import java.util.UUID

class StateListTargetHandler(
    val imageView: ImageView,
    val size: Pair<Int, Int>?,
    val state: UUID,
) {
    /**
     * Keys are IntArrays, which compare by identity, so a drawable is matched to the exact array
     * instance passed to newTarget, not to an equal copy.
     */
    val states = mutableMapOf<IntArray, Drawable?>()

    fun newTarget(stateSet: IntArray): StateListTarget {
        // Register the state as pending until its drawable has been loaded
        states += stateSet to null
        return StateListTarget(size) { onTargetDone(stateSet, it) }
    }

    fun onTargetDone(stateSet: IntArray, drawable: Drawable) {
        states[stateSet] = drawable
        // Example: with two targets, the first to finish leaves one null value, so nothing is
        // shown; the second completes the map and the view is updated. If the tag has changed, the
        // result is dropped.
        if (!states.values.contains(null) && imageView.getTag(R.id.tag_image_url) == state) {
            val stateListDrawable = StateListDrawable()
            // mutableMapOf keeps insertion order, and StateListDrawable uses the first matching
            // state, so the order of newTarget calls decides priority.
            states.toList().forEach {
                stateListDrawable.addState(it.first, it.second)
            }
            imageView.setImageDrawable(stateListDrawable)
        }
    }

    @Suppress("SpellCheckingInspection")
    class StateListTarget(
        size: Pair<Int, Int>?,
        val action: (Drawable) -> Unit
    ) : SimpleTarget<Drawable>(size?.first ?: Target.SIZE_ORIGINAL, size?.second ?: Target.SIZE_ORIGINAL) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            action.invoke(resource)
        }
    }
}
