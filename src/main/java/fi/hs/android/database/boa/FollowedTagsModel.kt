package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.FollowedTags

/**
 * The followed tags lane: a title and the url of the user's tags.
 */
@JsonClass(generateAdapter = true)
data class FollowedTagsModel(
    override val title: String,
    override val url: String,
) : FollowedTags(), LaneItemRaw {
    override val count: Int get() = 0
}
