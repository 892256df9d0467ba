/*
 * Helpers that compose binding inflater functions. withTheme wraps an inflater so it receives
 * layoutInflater.withTheme(theme). bindingInflaterWithTheme applies that wrapper only when a theme
 * is given. bindingInflaterWithComponent fixes the DataBindingComponent argument.
 */
package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.StyleRes
import androidx.databinding.DataBindingComponent

import com.fenravo.android.extensions.withTheme

typealias BindingInflateCallback<B> = (LayoutInflater, ViewGroup?, attachToParent: Boolean, DataBindingComponent?) -> B

/**
 * The component is taken as Any? and cast to DataBindingComponent?. Null passes through, and a
 * non-null value of another type throws ClassCastException.
 */
fun <B> BindingInflateCallback<B>.inflate(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attachToParent: Boolean,
    component: Any?,
): B =
    invoke(inflater, parent, attachToParent, component as DataBindingComponent?)

fun <B> BindingInflateCallback<B>.withTheme(@StyleRes theme: Int): BindingInflateCallback<B> =
    { layoutInflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean, component: DataBindingComponent? ->
        this.inflate(
            layoutInflater.withTheme(theme),
            parent,
            attachToParent,
            component
        )
    }

/**
 * Example: with a null theme the inflater itself is returned, and with a non-null theme a new
 * wrapping function is returned.
 */
fun <B> bindingInflaterWithTheme(
    inflater: BindingInflateCallback<B>,
    @StyleRes theme: Int?,
): BindingInflateCallback<B> =
    theme?.let { inflater.withTheme(it) } ?: inflater

/**
 * Returns a three-argument lambda with the component fixed, so callers no longer pass it on each
 * inflation.
 */
fun <B, DBC> bindingInflaterWithComponent(
    bindingInflater: (LayoutInflater, ViewGroup?, Boolean, DBC) -> B,
    component: DBC,
) =
    { inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean ->
        bindingInflater(inflater, parent, attachToParent, component)
    }

/**
 * Returns the same function.
 */
fun <B> bindingInflaterWithComponent(
    bindingInflater: BindingInflateCallback<B>,
): BindingInflateCallback<B> = bindingInflater
