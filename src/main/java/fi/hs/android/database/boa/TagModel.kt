package fi.hs.android.database.boa

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.providers.Tag

/**
 * A tag: {"tag": "hs:franchise:seura", "name": "Seura", "logoId": 516}.
 */
@JsonClass(generateAdapter = true)
data class TagModel(
    @Json(name = "tag") override val id: String,
    @Json(name = "name") override val title: String,
    val logoId: Long? = null,
    override val picture: BoaPictureModel? = null,
) : Tag
