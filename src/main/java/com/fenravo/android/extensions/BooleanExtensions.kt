package com.fenravo.android.extensions

/**
 * Returns `true` when the [Boolean] is [true].
 */
val Boolean?.isTrue
    get() = this == true

/**
 * Returns `true` when the [Boolean] is not [true].
 */
inline val Boolean?.isNotTrue
    get() = !isTrue

/**
 * Returns `true` when the [Boolean] is [false].
 */
val Boolean?.isFalse
    get() = this == false

/**
 * Returns `true` when the [Boolean] is not [false].
 */
inline val Boolean?.isNotFalse
    get() = !isFalse

/**
 * Converts the [Boolean] to a value between 0 and 1 where 0 corresponds to [false] and 1 corresponds to [true].
 */
inline fun Boolean.toInt() = if (this) 1 else 0
