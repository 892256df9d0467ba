/*
 * Base for one item view type: it creates a holder, initializes it, binds values and receives view
 * lifecycle callbacks. viewHolder is the entry point that runs create and init in order and pairs
 * the holder with this delegate.
 */
package fi.hs.android.recyclerviewsegment

import android.view.ViewGroup

import androidx.databinding.DataBindingComponent

abstract class Delegate<T, H : SegmentAdapterViewHolder> {

    /**
     * Takes the current nextDelegateId and advances the counter, so delegates constructed one
     * after another get consecutive ids.
     */
    internal val id = nextDelegateId.also {
        nextDelegateId = it + 1
    }

    abstract fun onBind(holder: H, value: T)

    abstract fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?): H

    open fun initView(root: ViewGroup, holder: H) { }

    open fun onViewAttachedToWindow(holder: H) { }

    open fun onViewDetachedFromWindow(holder: H) { }

    open fun onViewRecycled(holder: H) { }

    /**
     * initView runs right after creation with the parent as root, before the holder is wrapped.
     */
    internal fun viewHolder(parent: ViewGroup, component: DataBindingComponent?): InternalViewHolder<H> =
        createViewHolder(parent, component)
            .also { holder ->
                initView(parent, holder)
            }
            .let { holder ->
                InternalViewHolder(this, holder)
            }
}
