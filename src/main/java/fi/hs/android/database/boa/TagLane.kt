package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * The page of one tag: the tag and the analytics of its page.
 */
@JsonClass(generateAdapter = true)
data class TagLane(
    val tag: TagModel?,
    val analyticsMetadata: AnalyticsMetadataModel?,
)
