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
