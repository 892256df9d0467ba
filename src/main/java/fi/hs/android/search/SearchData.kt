package fi.hs.android.search

/** What the list under the search field shows in each search mode. */
sealed class SearchData {
    /** Today's topic tags, shown before anything is typed. */
    data class DefaultSearch(val tags: List<String>) : SearchData()

    /** Earlier queries. */
    data class History(val queries: List<String>) : SearchData()

    /** Suggestions for the text typed so far. */
    data class Autocomplete(val suggestions: List<String>) : SearchData()

    /** A search for this query is shown by the result feed. */
    data class Tag(val tag: String) : SearchData()

    object InProgress : SearchData()
    object NoResults : SearchData()
    object None : SearchData()
}
