package com.fenravo.android.extensions

/**
 * Extension properties for ranges to help avoid checking for inclusiveness between ranges.
 */

/**
 * @return false if the range is empty (start > end), otherwise returns true.
 */
public fun IntRange.isNotEmpty(): Boolean {
    return isEmpty().not()
}

/**
 * Returns true if any part of range a intersects range b.
 */
public fun IntRange.intersects(other: IntRange): Boolean {
    // Empty ranges never intersect. For example, 5..3 against 1..10 gives false despite the
    // overlapping bounds.
    return isNotEmpty() && other.isNotEmpty() && (first <= other.last && last >= other.first)
}
