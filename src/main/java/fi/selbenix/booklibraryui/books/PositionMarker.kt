// Stand-in for the epub reader SDK's reading position (the reader is not in the tree).
package fi.selbenix.booklibraryui.books

/** A place in a book: value is the reader's location string, progress the read share 0..1. */
data class PositionMarker(val value: String, val progress: Double)
