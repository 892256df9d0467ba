// Stand-in for the epub reader SDK's UI event listener (the reader is not in the tree).
package fi.selbenix.booklibraryui.books

import android.app.Activity

interface ReaderUiEventListener {
    enum class Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    fun onPresented(book: Book, themeIdentifier: String, orientation: Orientation)
    fun onNavigatedToPage(activity: Activity, book: Book, pageNumber: Int, pageCount: Int)
    fun onDismissed(book: Book)
    fun onTocOpened(book: Book)
    fun onTocClosed(book: Book)
    fun onFontSizeChanged(book: Book, fontSize: Int)
    fun onThemeChanged(book: Book, themeIdentifier: String)
    fun onLayoutChanged(book: Book, orientation: Orientation, pageNumber: Int, pageCount: Int)
}
