/*
 * Inline extension wrapping any Int receiver in MeasureSpec.
 */
package com.fenravo.android

@Suppress("NOTHING_TO_INLINE")
inline fun Int.toMeasureSpec() = MeasureSpec(this)
