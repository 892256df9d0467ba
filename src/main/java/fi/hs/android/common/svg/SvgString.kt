/*
 * Raw SVG markup as a Glide model; equal text gives equal keys.
 */
package fi.hs.android.common.svg

data class SvgString(val svg: String)
