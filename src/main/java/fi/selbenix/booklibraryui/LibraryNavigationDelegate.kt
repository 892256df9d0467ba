package fi.selbenix.booklibraryui

/** Tells the host when the user leaves or returns to the top level of a library tab. */
interface LibraryNavigationDelegate {
    fun onDidNavigateToLibraryTabTopLevel()
    fun onDidNavigateFromLibraryTabTopLevel()
}
