/*
 * Frame source and size, where ratio is height over width, e.g. 360/640 = 0.5625, and null if
 * either value is missing.
 */
package fi.hs.android.common.api.model

interface IFrame {
    val src: String
    val width: Int?
    val height: Int?

    val ratio: Float? get() = height?.let { h -> width?.let { w -> h.toFloat() / w } }
}
