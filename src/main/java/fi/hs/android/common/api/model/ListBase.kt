/*
 * Sealed LaneItem subtype that requires every list to expose a url, a count and a title.
 */
package fi.hs.android.common.api.model

sealed class ListBase : LaneItem() {
    abstract val url: String
    abstract val count: Int
    abstract val title: String
}
