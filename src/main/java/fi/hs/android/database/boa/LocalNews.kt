/*
 * Holds a titled, colored lane built from JSON. The list of items, the list of articles and the
 * color integer are all worked out once, from the constructor fields, when the object is created.
 */
package fi.hs.android.database.boa

import com.fenravo.android.parseHtmlColor
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.LaneItem

@JsonClass(generateAdapter = true)
data class LocalNews(
    val title: String,
    internal val laneItems: List<LaneItemWrapper> = emptyList(),
    val contentTag: TagModel?,
    val color: String,
    val includeLogo: Boolean = false,
    val resolutionInfo: ResolutionInfo
) {

    val items: List<LaneItem> = laneItems.unwrapToLaneItems()
    /**
     * Falls back to 0 when parseHtmlColor gives null.
     */
    val colorInt: Int = color.parseHtmlColor() ?: 0
    val articles = laneItems.mapNotNull { (it as? TeaserModelWrapper)?.laneItem }
    /**
     * copy runs the constructor again, so items, articles and colorInt are recomputed from the
     * shortened list.
     */
    fun takeLaneItems(count: Int): LocalNews = copy(laneItems = laneItems.take(count))

    @JsonClass(generateAdapter = true)
    data class ResolutionInfo(
        val method: String,
        val id: String
    )
}
