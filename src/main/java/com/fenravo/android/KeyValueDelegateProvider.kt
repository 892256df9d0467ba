/*
 * Gives each delegated property a KeyValueProperty that reads and writes through get and put under
 * one fixed key.
 */
package com.fenravo.android

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class KeyValueDelegateProvider<T, V> constructor(
    val get: T.(key: String) -> V,
    val put: T.(key: String, value: V) -> Unit,
    val defaultKey: String? = null
) : DelegateProvider<T, V> {

    override operator fun provideDelegate(thisRef: Any?, prop: KProperty<*>): ReadWriteProperty<T, V> {
        // Without defaultKey, a property count on class com.a.Foo gets the key com.a.Foo.count.
        val key = defaultKey ?: "${thisRef?.let { it::class.qualifiedName } ?: "null"}.${prop.name}"
        return KeyValueProperty(key,  get, put)
    }
}
