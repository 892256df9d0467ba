package com.fenravo.android.extensions

/**
 * Extension functions for Number types.
 */

/**
 * Coerce range for Integer.
 */
public fun Long.coerceIntRange(): Int = coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

/**
 * Get a [Double] percentage value from an [Int].
 */
public val Int.percent: Double
    get() = toDouble().percent

/**
 * Get a [Double] percentage value from a [Double].
 */
public val Double.percent: Double
    get() = this / 100
