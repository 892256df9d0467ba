/*
 * Read from a teaser's nullable liveArticle: a live flag and an optional title.
 */
package fi.hs.android.common.api.model

interface LiveArticle {
    val isLive: Boolean
    val liveTitle: String?
}
