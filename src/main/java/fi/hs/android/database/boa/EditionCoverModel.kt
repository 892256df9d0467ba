/*
 * Parses an edition cover lane item and turns it into edition data. Only id, title, startDate,
 * picture and name are carried over.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.model.EditionCover
import fi.hs.android.common.api.model.EditionData

/**
 * The cover of the latest edition of a paper; name is the paper (product) name.
 */
@JsonClass(generateAdapter = true)
data class EditionCoverModel(
    val id: Long,
    val startDate: Long?,
    val hardPaywall: Boolean,
    val title: String,
    val subtitles: List<String>,
    val name: String,
    val date: String,
    val picture: BoaPictureModel?,
) : EditionCover(), LaneItemRaw {
    /**
     * Built from id on every read; for example, id 42 gives EditionId("42").
     */
    override val editionId: EditionId get() = EditionId(id.toString())

    /**
     * A missing startDate becomes 0L. id is passed through editionId, and name becomes product.
     */
    override fun toEditionData(): EditionData = EditionDataModel(
        id = editionId.value,
        title = title,
        startDate = startDate ?: 0L,
        picture = picture,
        product = name,
    )
}
