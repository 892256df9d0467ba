/*
 * Holds the single article that a body segment's data carries.
 */
package fi.hs.android.article.segments

import fi.hs.android.common.api.model.Article

data class BodySegmentData(
    val article: Article,
)
