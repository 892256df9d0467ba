/*
 * Provides property delegates that can be adapted to another value type via map, converting on
 * each read and write.
 */
package com.fenravo.android

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

interface DelegateProvider<T, V> {
    operator fun provideDelegate(thisRef: Any?, prop: KProperty<*>): ReadWriteProperty<T, V>
}

/**
 * mapping runs on every read and reverse on every write, and the underlying delegate is created
 * once per property when provideDelegate is called.
 */
fun <T, V, W> DelegateProvider<T, V>.map(mapping: (V) -> W, reverse: (W) -> V) = object: DelegateProvider<T, W> {
    override fun provideDelegate(thisRef: Any?, prop: KProperty<*>): ReadWriteProperty<T, W> {
        val delegate = this@map.provideDelegate(thisRef, prop)
        return object: ReadWriteProperty<T, W> {
            override fun getValue(thisRef: T, property: KProperty<*>): W = mapping(delegate.getValue(thisRef, property))

            override fun setValue(thisRef: T, property: KProperty<*>, value: W) {
                delegate.setValue(thisRef, property, reverse(value))
            }
        }
    }
}
