package fi.pridarel.core.player

/**
 * A width and height in pixels.
 */
data class Size(val width: Int, val height: Int)
