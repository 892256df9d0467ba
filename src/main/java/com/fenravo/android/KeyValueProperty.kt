/*
 * Forwards every property read and write to getter and setter with the fixed name as the key; the
 * delegated property's own name is ignored.
 */
package com.fenravo.android

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class KeyValueProperty<T, V> constructor(
    val name: String,
    val getter: (t: T, key: String) -> V,
    val setter: (t: T, key: String, value: V) -> Unit
): ReadWriteProperty<T, V> {
    override fun getValue(thisRef: T, property: KProperty<*>) = getter(thisRef, name)
    override fun setValue(thisRef: T, property: KProperty<*>, value: V) = setter(thisRef, name, value)
}
