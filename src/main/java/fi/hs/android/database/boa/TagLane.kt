package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.LaneItem

/**
 * The page of one tag: the tag, and the feed of its teasers with the page's analytics.
 */
@JsonClass(generateAdapter = true)
data class TagLane(
    val tag: TagModel?,
    override val analyticsMetadata: AnalyticsMetadataModel?,
    override val adMetadata: AdMetadataModel? = null,
    internal val laneItems: List<LaneItemWrapper> = emptyList(),
    override val sectionTheme: String? = null,
    override val next: Int? = null,
) : Feed {
    override val items: List<LaneItem> = laneItems.unwrapToLaneItems()
}
