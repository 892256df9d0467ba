/*
 * Pairs a lane item with an article; construction fails with IllegalStateException unless the lane
 * item is a TeaserModelWrapper.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionItem(
    internal val laneItem: LaneItemWrapper,
    val article: ArticleModel,
) {
    val teaser: TeaserModel = (laneItem as? TeaserModelWrapper)?.laneItem
        ?: throw IllegalStateException("SectionItem laneItem is not a teaser")
}
