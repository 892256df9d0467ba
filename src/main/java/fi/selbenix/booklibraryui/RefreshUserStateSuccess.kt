package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.library.BookLibrary

/** After the user's ratings were refreshed, the library's listeners redraw with them. */
internal class RefreshUserStateSuccess(private val library: BookLibrary) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        BookLibraryHolder.notifyListenersOnLibraryUpdated(library)
    }
}
