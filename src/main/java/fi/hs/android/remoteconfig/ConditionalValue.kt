/*
 * A candidate value, returned when its named condition was kept earliest.
 */
package fi.hs.android.remoteconfig

data class ConditionalValue(
    val conditionName: String,
    val value: String
)
