package fi.hs.android.library

import fi.selbenix.booklibraryui.BookLibraryController

/**
 * Starts the book library once: the controller's Koin definition runs start (with the app's
 * token provider, book opening rules, reading list and overlays) when it is first asked for.
 */
class Library(private val controller: () -> BookLibraryController) {
    fun init() {
        controller()
    }
}
