package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.SuggestedTags

/**
 * The suggested tags lane: a title and the url of the suggestions.
 */
@JsonClass(generateAdapter = true)
data class SuggestedTagsModel(
    override val title: String,
    override val url: String,
) : SuggestedTags(), LaneItemRaw {
    override val count: Int get() = 0
}
