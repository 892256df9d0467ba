package fi.hs.android.common.api.common

/**
 * An ad size in dp.
 */
interface Size {
    val width: Int
    val height: Int
}
