/*
 * Contract for paged results that exposes a count and a nullable next value.
 */
package fi.hs.android.common.api.model

interface PagedContent {
    val count: Int
    val next: Int?
}
