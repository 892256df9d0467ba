package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.databinding.ViewDataBinding

/**
 * Receiver form of [bindingInflaterWithTheme] for an inflater that takes no binding component.
 */
fun <B> ((LayoutInflater, ViewGroup?, Boolean) -> B).bindingInflaterWithTheme(@StyleRes theme: Int?): BindingInflateCallback<B> =
    bindingInflaterWithTheme({ inflater, parent, attachToParent, _ -> this(inflater, parent, attachToParent) }, theme)

/**
 * create form whose bind gives, for the binding, the action that binds a value.
 */
fun <B : ViewDataBinding, T : Any> BindingDelegate.Companion.create(
    @StyleRes theme: Int?,
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> B,
    bind: B.() -> T.() -> Unit,
): BindingDelegate<T, B> =
    create(theme, { inflater, parent, attachToParent, _ -> inflate(inflater, parent, attachToParent) }) { binding: B, value: T ->
        binding.bind()(value)
    }
