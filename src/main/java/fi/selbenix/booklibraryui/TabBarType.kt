package fi.selbenix.booklibraryui

/** Where the library's tab bar is shown. */
enum class TabBarType {
    BOTTOM,
    TOP
}
