/*
 * Wraps a value in a read-only or a mutable holder. Both factories copy the argument into a local
 * and return an anonymous subclass of ReferenceImpl that starts with it.
 */
package com.fenravo.android

/**
 * Holds a value; [ReferenceImpl] gives value-based equality.
 */
interface Reference<out T> {
    val value: T
}

interface MutableReference<T> : Reference<T> {
    override var value: T
}

fun <T> reference(value: T): Reference<T> {
    val initial = value
    return object : ReferenceImpl<T>() {
        override val value: T = initial
    }
}

fun <T> mutableReference(value: T): MutableReference<T> {
    val initial = value
    return object : ReferenceImpl<T>(), MutableReference<T> {
        override var value: T = initial
    }
}
