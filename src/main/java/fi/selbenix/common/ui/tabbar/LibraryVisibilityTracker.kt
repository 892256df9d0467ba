package fi.selbenix.common.ui.tabbar

/** Whether the library UI is on screen; back presses go to its tabs only while it is. */
object LibraryVisibilityTracker {
    @get:JvmName("libraryVisible")
    @set:JvmName("updateLibraryVisible")
    @Volatile
    var isLibraryVisible: Boolean = false

    fun isLibraryVisible(): Boolean = isLibraryVisible

    fun setLibraryVisible(visible: Boolean) {
        isLibraryVisible = visible
    }
}
