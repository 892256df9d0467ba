package com.fenravo.android

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class KeyValueDelegateProvider<T, V> constructor(
    val getter: (source: T, key: String) -> V,
    val setter: (source: T, key: String, value: V) -> Unit,
    val key: String? = null
) : DelegateProvider<T, V> {

    override operator fun provideDelegate(thisRef: Any?, prop: KProperty<*>): ReadWriteProperty<T, V> {
        // Without an explicit key, the key is "<qualified class name>.<property name>". It uses
        // "null" when thisRef is null or its class has no qualified name, such as an anonymous
        // class.
        val key = key ?: "${thisRef?.let { it::class.qualifiedName } ?: "null"}.${prop.name}"
        return KeyValueProperty(key,  getter, setter)
    }
}
