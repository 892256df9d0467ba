/*
 * Holds a search query with a start offset and result count.
 */
package fi.hs.android.database

data class SearchParams(val query: String, val start: Int, val count: Int)
