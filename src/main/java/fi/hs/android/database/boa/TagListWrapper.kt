package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * A list of tags: the user's own or the suggested ones.
 */
@JsonClass(generateAdapter = true)
data class TagListWrapper(
    val tags: List<TagModel> = emptyList(),
)
