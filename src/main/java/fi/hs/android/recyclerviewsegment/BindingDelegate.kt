/*
 * Builds BindingDelegate instances from a binding inflater lambda and a bind callback, optionally
 * wrapping the inflater with a theme first. The create overloads pass their work to
 * BindingDelegateImpl. productDelegate exposes a read-only property whose value is a function from
 * key to delegate, creating and caching one delegate per key. themedDelegate uses that cache keyed
 * by style resource id, so each theme gets its own delegate.
 */
package fi.hs.android.recyclerviewsegment

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.StyleRes
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

import com.fenravo.android.readOnlyPropertyUnbound

import kotlin.properties.ReadOnlyProperty

abstract class BindingDelegate<T : Any, B : ViewDataBinding>(
    override val inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B
) : BindingDelegateBase<T, B>() {

    companion object {

        /**
         * A null theme leaves the inflater as it is. Otherwise each inflation goes through a
         * themed LayoutInflater.
         */
        fun <T : Any, B : ViewDataBinding> create(
            @StyleRes theme: Int?,
            inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
            onBind: (B, T) -> Unit,
        ): BindingDelegate<T, B> =
            create(bindingInflaterWithTheme(inflater, theme), onBind)

        fun <T : Any, B : ViewDataBinding> create(
            inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
            onBind: (B, T) -> Unit,
        ): BindingDelegate<T, B> =
            BindingDelegateImpl(inflater) { binding, value -> onBind(binding, value) }

        /**
         * The bind step does nothing, so the delegate only inflates a layout and ignores every
         * value it gets.
         */
        fun <B : ViewDataBinding> create(
            inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
        ): BindingDelegate<Any, B> =
            BindingDelegateImpl(inflater) { _, _ -> }

        /**
         * The creator may return a delegate typed for a supertype of T, and it is stored unchecked
         * as one for T.
         */
        @Suppress("UNCHECKED_CAST")
        fun <K, T : Any, B : ViewDataBinding> productDelegate(
            creator: (K) -> BindingDelegate<in T, B>,
        ): ReadOnlyProperty<Any?, (K) -> BindingDelegate<T, B>> {
            // One delegate per key, created on first use
            val cache = LinkedHashMap<K, BindingDelegate<T, B>>()
            // Every call of this function shares one unsynchronized LinkedHashMap. A repeated key
            // returns the same delegate instance, and with it the same delegate id.
            val product: (K) -> BindingDelegate<T, B> = { key ->
                cache.getOrPut(key) { creator(key) as BindingDelegate<T, B> }
            }
            // Every read of the property yields this same function, so the cache lives as long as
            // this property delegate.
            return readOnlyPropertyUnbound { product }
        }

        /**
         * Example: calling the product twice with one style id returns one delegate, while a
         * second id creates a separate delegate with a new id.
         */
        fun <T : Any, B : ViewDataBinding> themedDelegate(
            inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B,
            onBind: (B, T) -> Unit,
        ): ReadOnlyProperty<Any?, (Int) -> BindingDelegate<T, B>> =
            productDelegate<Int, T, B> { theme -> create(theme, inflater, onBind) }
    }
}
