/*
 * Moshi-parsed feed that keeps its lanes in wrapped form and exposes them unwrapped through the
 * Feed interface.
 */
package fi.hs.android.database.boa

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.LaneItem

@JsonClass(generateAdapter = true)
@Keep
data class FeedModel(
    override val analyticsMetadata: AnalyticsMetadataModel?,
    override val adMetadata: AdMetadataModel?,
    internal val laneItems: List<LaneItemWrapper>,
    override val sectionTheme: String?,
    override val next: Int?
) : Feed {
    /**
     * Computed once at construction, so it stays out of equals, copy and JSON output.
     */
    override val items: List<LaneItem> = laneItems.unwrapToLaneItems()
}
