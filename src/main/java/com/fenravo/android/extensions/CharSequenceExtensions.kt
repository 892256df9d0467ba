package com.fenravo.android.extensions

/**
 * Either returns the [CharSequence] when not blank (see [isNotBlank]) or `null`.
 */
fun <T : CharSequence> T.takeUnlessBlank() = if (isBlank()) null else this

/**
 * Returns `true` when the [String] has contents which is *not* empty (see [isNotEmpty]).
 */
inline val String?.isNotNullOrEmpty
    get() = !isNullOrEmpty()

/**
 * Returns `true` when the [String] has contents which is *not* blank (see [isNotBlank]).
 */
inline val String?.isNotNullOrBlank
    get() = !isNullOrBlank()
