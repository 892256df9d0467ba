package fi.hs.android.article

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.RecyclerViewBindingAdapterViewHolder
import fi.hs.android.recyclerviewsegment.bindingInflaterWithTheme

/**
 * The list delegate of one [ArticleDelegate]: the row is the wrapper's layout (in the wrapper's
 * theme) holding the article delegate's own binding.
 */
class ArticleDataBindingComponentDelegate<T, B : ViewDataBinding>(
    private val articleDelegate: ArticleDelegate<T, B>,
    private val wrapper: Wrapper
) : Delegate<T, RecyclerViewBindingAdapterViewHolder<ViewDataBinding>>() {

    override fun createViewHolder(
        parent: ViewGroup,
        component: DataBindingComponent?
    ): RecyclerViewBindingAdapterViewHolder<ViewDataBinding> {
        val layoutInflater = LayoutInflater.from(parent.context)
        val bindingComponent = component ?: DataBindingUtil.getDefaultComponent()
        val outer = bindingInflaterWithTheme(wrapper.inflater, wrapper.themeRes)
            .invoke(layoutInflater, parent, false, bindingComponent)
        val container = outer.root as ViewGroup
        val inner = bindingInflaterWithTheme(
            { inflater: LayoutInflater, group: ViewGroup?, attach: Boolean, c: DataBindingComponent? ->
                articleDelegate.inflater(inflater, group ?: container, attach, c ?: emptyComponent)
            },
            wrapper.themeRes
        ).invoke(layoutInflater, container, false, bindingComponent)
        container.addView(inner.root)
        return RecyclerViewBindingAdapterViewHolder(WrappedViewDataBinding(bindingComponent, outer, inner))
    }

    override fun initView(root: ViewGroup, holder: RecyclerViewBindingAdapterViewHolder<ViewDataBinding>) {
        super.initView(root, holder)
        articleDelegate.initBinding(root, holder.binding.inner)
    }

    override fun onBind(holder: RecyclerViewBindingAdapterViewHolder<ViewDataBinding>, value: T) {
        articleDelegate.onBindData(holder.binding.inner, value)
        holder.binding.inner.executePendingBindings()
        holder.binding.executePendingBindings()
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewBindingAdapterViewHolder<ViewDataBinding>) {
        super.onViewAttachedToWindow(holder)
        articleDelegate.onViewAttachedToWindow(holder.binding.inner)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerViewBindingAdapterViewHolder<ViewDataBinding>) {
        super.onViewDetachedFromWindow(holder)
        articleDelegate.onViewDetachedFromWindow(holder.binding.inner)
    }

    override fun onViewRecycled(holder: RecyclerViewBindingAdapterViewHolder<ViewDataBinding>) {
        super.onViewRecycled(holder)
        articleDelegate.onViewRecycled(holder.binding.inner)
    }

    @Suppress("UNCHECKED_CAST")
    private val ViewDataBinding.inner: B get() = (this as WrappedViewDataBinding<B>).binding

    private companion object {
        /** For bindings inflated without a component: the article layouts use no instance adapters. */
        val emptyComponent = object : DataBindingComponent {}
    }
}
