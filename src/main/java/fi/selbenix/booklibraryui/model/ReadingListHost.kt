package fi.selbenix.booklibraryui.model

/**
 * The host app's reading list: the library reads it, reports changes to it, and shows the host's
 * placeholder when it is empty.
 */
interface ReadingListHost {
    /** The texts of the empty reading list; a null button title shows no button. */
    data class EmptyListPlaceholderStrings(val description: String, val buttonTitleOrNull: String?) {
        val buttonTitle: String? get() = buttonTitleOrNull
    }

    fun readingList(): ReadingList?
    fun onDidUpdateReadingList(list: ReadingList, previousState: ReadingList?)
    fun emptyListPlaceholder(): EmptyListPlaceholderStrings?
    fun onEmptyListPlaceholderButtonClicked()
}
