package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.controllers.Filter

/** Host settings for the library UI: the title of the top level and the library tab's filters. */
data class BookLibraryUiConfiguration(
    val title: String? = null,
    val libraryFilters: List<Filter>? = null
) {
    val topLevelTitle: String? get() = title
}
