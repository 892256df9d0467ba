/*
 * Adapts the holder-based Delegate callbacks to hooks that take the data binding B. Each
 * holder-level override calls super first, then forwards holder.binding to the matching
 * binding-level hook. Subclasses supply inflater and onBind(binding, value) and may override the
 * no-op hooks. createViewHolder inflates through inflater and wraps the binding in
 * RecyclerViewBindingAdapterViewHolder.
 */
package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

abstract class BindingDelegateBase<T : Any, B : ViewDataBinding> : Delegate<T, RecyclerViewBindingAdapterViewHolder<B>>() {

    abstract val inflater: (
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean,
        component: DataBindingComponent?,
    ) -> B

    abstract fun onBind(binding: B, value: T)

    open fun initBinding(root: ViewGroup, binding: B) {}

    open fun onViewAttachedToWindow(binding: B) {}

    open fun onViewDetachedFromWindow(binding: B) {}

    open fun onViewRecycled(binding: B) {}

    /**
     * attachToParent is false because RecyclerView attaches item views itself, so the inflated
     * view must come back detached.
     */
    protected fun inflate(parent: ViewGroup, component: DataBindingComponent?) =
        inflater(LayoutInflater.from(parent.context), parent, false, component)

    override fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?) =
        RecyclerViewBindingAdapterViewHolder(inflate(parent, component))

    override fun initView(root: ViewGroup, holder: RecyclerViewBindingAdapterViewHolder<B>) {
        super.initView(root, holder)
        // Runs once per created holder, after Delegate.initView, and receives the parent as root.
        initBinding(root, holder.binding)
    }

    override fun onBind(holder: RecyclerViewBindingAdapterViewHolder<B>, value: T) {
        onBind(holder.binding, value)
        // Applies the binding's pending changes now instead of on the next frame, so the view
        // shows the new value before layout.
        holder.binding.executePendingBindings()
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewBindingAdapterViewHolder<B>) {
        super.onViewAttachedToWindow(holder)
        // Super runs first, then the binding-level hook.
        onViewAttachedToWindow(holder.binding)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerViewBindingAdapterViewHolder<B>) {
        super.onViewDetachedFromWindow(holder)
        onViewDetachedFromWindow(holder.binding)
    }

    override fun onViewRecycled(holder: RecyclerViewBindingAdapterViewHolder<B>) {
        super.onViewRecycled(holder)
        onViewRecycled(holder.binding)
    }
}
