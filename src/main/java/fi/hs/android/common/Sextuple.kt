/*
 * Groups six values of independent, covariant types in one value object.
 */
package fi.hs.android.common

data class Sextuple<out A, out B, out C, out D, out E, out F>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E,
    val sixth: F
)
