// Stand-in for the epub reader SDK's table of contents entry (the reader is not in the tree).
package fi.selbenix.booklibraryui.books

data class TocViewEntry(val title: String, val indentationLevel: Int, val pageNumber: Int?)
