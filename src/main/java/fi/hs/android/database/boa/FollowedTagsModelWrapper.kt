/*
 * Lane item wrapper whose JSON form nests its FollowedTagsModel under the key followedTags.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowedTagsModelWrapper(
    @Json(name = "followedTags") override val laneItem: FollowedTagsModel
) : LaneItemWrapper
