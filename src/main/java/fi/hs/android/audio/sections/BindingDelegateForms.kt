package fi.hs.android.audio.sections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.ViewDataBinding

import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl

/**
 * The create form the section rows use: the binding class inflates itself, [bindingF] sets up each
 * new binding once, and [onBindF] binds a value (it gets the row view, the value and the binding).
 */
internal inline fun <T : Any, reified B : ViewDataBinding> BindingDelegate.Companion.create(
    noinline bindingF: B.() -> Unit,
    noinline onBindF: (View, T, B) -> Unit = { _, _, _ -> },
): BindingDelegate<T, B> {
    val inflate = B::class.java.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
    return object : BindingDelegateImpl<T, B>(
        { inflater, parent, attachToParent, _ -> B::class.java.cast(inflate.invoke(null, inflater, parent, attachToParent))!! },
        { binding, value -> onBindF(binding.root, value, binding) },
    ) {
        override fun initBinding(root: ViewGroup, binding: B) = binding.bindingF()
    }
}
