package fi.hs.android.lanecontentservice.koin

import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.api.model.FacsimilePicture
import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.RawFacsimile
import fi.hs.android.common.api.model.RawIssue
import fi.selbenix.editions.EditionDisplayInfo
import fi.selbenix.editions.Editions
import java.util.UUID

/**
 * A facsimile made of its raw form (guid and product) and what the Editions SDK tells of it.
 * Without display info it has the raw product, no title and no date.
 */
object FacsimileImpl {
    fun create(uuid: UUID, raw: RawFacsimile, displayInfo: EditionDisplayInfo?): Facsimile =
        Impl(uuid, raw, displayInfo)

    private class Impl(
        override val uuid: UUID,
        private val raw: RawFacsimile,
        displayInfo: EditionDisplayInfo?,
    ) : Facsimile() {
        override val id: String = uuid.toString()
        override val product: String = displayInfo?.productName ?: raw.product
        override val title: String = displayInfo?.title ?: ""
        override val picture: FacsimilePicture = FacsimilePicture(
            uuid,
            displayInfo?.coverImageSize?.height ?: 0,
            displayInfo?.coverImageSize?.width ?: 0,
        )
        override val startDate: Long = displayInfo?.publishDate?.time ?: 0L

        override fun toRaw(): RawIssue = raw

        override fun equals(other: Any?): Boolean = other is Impl && other.id == id
        override fun hashCode(): Int = id.hashCode()
        override fun toString(): String = "Facsimile($id, $product, $title)"
    }
}

/**
 * The issue of a raw one: an edition is its own issue, a facsimile gets the SDK's display info.
 */
internal fun Editions.createIssue(raw: RawIssue): Issue = when (raw) {
    is EditionData -> raw
    is RawFacsimile -> FacsimileImpl.create(raw.uuid, raw, editionDisplayInfoProvider.displayInfoForEdition(raw.uuid))
    else -> throw IllegalArgumentException("Unknown raw issue $raw")
}
