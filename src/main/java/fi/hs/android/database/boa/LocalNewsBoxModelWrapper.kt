/*
 * Wraps a LocalNewsBoxModel as a lane item, stored under the JSON key localNewsBox.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocalNewsBoxModelWrapper(@Json(name = "localNewsBox") override val laneItem: LocalNewsBoxModel) : LaneItemWrapper
