/*
 * Category description whose icon identifier is its composition name.
 */
package fi.selbenix.booklibraryui

data class CompositionCategory(override val title: String, val compositionName: String) : CategoryDescription() {
    override val iconIdentifier = compositionName
}
