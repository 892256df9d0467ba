/*
 * Turns a pair with nullable parts into a non-null pair, or null if either part is null.
 */
package com.fenravo.android

inline fun <A, B> Pair<A?, B?>.takeIfNoneNull() : Pair<A, B>? =
    if (first == null || second == null) null else Pair(
        first!!,
        second!!
    )
