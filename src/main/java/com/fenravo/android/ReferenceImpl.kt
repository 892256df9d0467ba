/*
 * Gives Reference implementations equality, hashing and a string form based on their value, so two
 * references are equal when their values are equal.
 */
package com.fenravo.android

import com.fenravo.android.extensions.isTrue

abstract class ReferenceImpl<T> : Reference<T> {
    override fun toString(): String = "Reference[$value]"

    override fun equals(other: Any?): Boolean = (other?.let { (it as? Reference<*>)?.let { reference -> value == reference.value } }).isTrue()

    override fun hashCode(): Int = value.hashCode()
}
