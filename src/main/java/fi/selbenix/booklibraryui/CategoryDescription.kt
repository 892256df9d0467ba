/*
 * A sealed base for category descriptions, each with a title and an optional icon identifier.
 */
package fi.selbenix.booklibraryui

sealed class CategoryDescription {
    abstract val title: String

    abstract val iconIdentifier: String?
}
