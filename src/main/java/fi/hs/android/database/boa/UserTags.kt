package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

/**
 * Model class to hold info about the user's own tags
 * ```
 * {
 *   "usertags": [{
 *      "tag": "hs:franchise:seura",
 *      "name": "Seura",
 *      "logoId": 516
 *  }, {
 *      "tag": "hs:franchise:expedition-gulf-stream",
 *      "name": "Expedition: Gulf Stream",
 *      "logoId": 517
 *  }]
 *}
 * ```
 * */
@JsonClass(generateAdapter = true)
internal data class UserTags(
    val usertags: List<TagModel>
)
