/*
 * Models a local news box lane item. It holds a URL, segment strings and areas, where each area
 * pairs a box id with a title.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.LocalNewsBox

@JsonClass(generateAdapter = true)
data class LocalNewsBoxModel(
    override val url: String,
    override val areas: List<AreaModel> = emptyList(),
    override val segments: List<String>
) : LocalNewsBox(), LaneItemRaw {

    @JsonClass(generateAdapter = true)
    data class AreaModel(
        override val boxId: Long,
        override val title: String
    ) : Area
}
