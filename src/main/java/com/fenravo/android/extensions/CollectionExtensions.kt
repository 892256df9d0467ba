package com.fenravo.android.extensions

import com.fenravo.android.isNotNull

/**
 * Returns this [Sequence] or, if the [Sequence] is `null`, the empty [Sequence].
 * @return the original [Sequence] or the empty [Sequence] when the [Sequence] is `null`
 */
fun <T> Sequence<T>?.orEmpty() = this ?: emptySequence()

/**
 * Returns a [Sequence] if this value is not `null` or an empty [Sequence] if this value is `null`.
 * @return a [Sequence] of this element or an empty [Sequence] if this value `null`
 */
fun <T> T?.sequenceOfNotNull() = this?.let { sequenceOf(it) }.orEmpty()

/**
 * Returns a new map containing all entries whose value is not `null`.
 * @return all entries with [Map.Entry.value] not `null`
 */
fun <T : Any, V : Any> Map<T, V?>.filterNotNull(): Map<T, V> {
    // LinkedHashMap keeps the source's entry order in the result.
    val destination = LinkedHashMap<T, V>()
    for (entry in this)
        if (entry.value.isNotNull)
            // The cast only drops nullability, because the check above excludes null values.
            destination[entry.key] = entry.value as V

    return destination
}
