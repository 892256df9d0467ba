/*
 * Builds property delegates from lambdas or a property reference, so a `by` clause can forward
 * reads and writes to other code. weakDelegate caches its computed value behind a weak reference
 * and computes it again once that cache has been collected.
 */
package com.fenravo.android

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

inline fun <T, V> readWriteProperty(
        crossinline getter: (thisRef: T) -> V,
        crossinline setter: (thisRef: T, value: V) -> Unit): ReadWriteProperty<T, V> =
        object : ReadWriteProperty<T, V> {
            override fun getValue(thisRef: T, property: KProperty<*>) = getter(thisRef)

            override fun setValue(thisRef: T, property: KProperty<*>, value: V) = setter(thisRef, value)
        }

/**
 * This variant ignores thisRef and works for any owner type.
 */
inline fun <V> readWriteProperty(crossinline getter: () -> V, crossinline setter: (value: V) -> Unit): ReadWriteProperty<Any, V> {
    return object : ReadWriteProperty<Any, V> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = getter()

        override fun setValue(thisRef: Any, property: KProperty<*>, value: V) = setter(value)
    }
}

/**
 * The referenced property is read again on every access; nothing is cached.
 */
fun <V> readOnlyProperty(property: KProperty0<V>): ReadOnlyProperty<Any?, V> =
        readOnlyPropertyUnbound(property::get)

fun <T, V> readOnlyProperty(getter: (thisRef: T) -> V): ReadOnlyProperty<T, V> =
        ReadOnlyProperty { thisRef, _ -> getter(thisRef) }

fun <V> readOnlyPropertyUnbound(getter: () -> V): ReadOnlyProperty<Any?, V> =
        ReadOnlyProperty { _, _ -> getter() }

fun <T, V> weakDelegate(getter: T.() -> V) = object : ReadOnlyProperty<T, V> {

    // Holds the wrapper weakly; once the garbage collector clears it, the next read calls the
    // getter again.
    private var ref: WeakReference<Reference<V>>? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        // On a cache miss the getter runs, its result is wrapped with reference(), and that
        // wrapper becomes the new weak cache.
        return (ref?.get() ?: getter(thisRef).let { v -> reference(v) }.also { r -> ref = WeakReference(r) }).value
    }

}
