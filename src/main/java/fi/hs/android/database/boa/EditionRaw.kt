/*
 * Pairs edition info with its raw parts and builds an Edition from them.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.EditionId

@JsonClass(generateAdapter = true)
data class EditionRaw(val info: EditionDataModel, val sections: List<EditionPartRaw>) {

    /**
     * mapNotNull drops every part whose toEditionPart returns null, so unsupported or incomplete
     * entries are left out of the edition. The id is wrapped from info.id.
     */
    fun edition() =
        Edition(
            info,
            EditionId(info.id),
            sections.mapNotNull { it.toEditionPart() }
        )
}
