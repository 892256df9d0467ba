// Stand-in for the epub reader SDK's layout spec (the reader is not in the tree).
package fi.selbenix.booklibraryui.books

object BookLayoutSpec {
    /** The reader's font sizes are steps 0..MAX_FONT_SIZE; a stored value outside is clamped. */
    const val MAX_FONT_SIZE = 10

    @JvmStatic
    fun fontSizeFromInt(fontSize: Int): Int = fontSize.coerceIn(0, MAX_FONT_SIZE)
}
