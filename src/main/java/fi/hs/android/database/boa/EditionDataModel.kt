package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.EditionData

/**
 * @property id ID of the [fi.hs.android.common.api.model.Edition] item
 * @property startDate Start date of this edition
 */
@JsonClass(generateAdapter = true)
data class EditionDataModel(
    override val id: String,
    override val title: String,
    override val startDate: Long,
    override val picture: BoaPictureModel?,
    override val product: String
) : EditionData()
