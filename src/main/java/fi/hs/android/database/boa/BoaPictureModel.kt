package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.BoaPicture

/**
 * A picture of the content backend: its id, the urls of the full and the square variant, the
 * size in pixels, and the caption and credit shown in galleries.
 */
@JsonClass(generateAdapter = true)
data class BoaPictureModel(
    override val id: String,
    override val url: String,
    override val squareUrl: String,
    override val width: Int = 0,
    override val height: Int = 0,
    override val caption: String? = null,
    override val photographer: String? = null,
) : BoaPicture()
