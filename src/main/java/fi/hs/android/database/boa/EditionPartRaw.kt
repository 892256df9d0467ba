/*
 * Holds one raw entry of an edition's section list and turns it into a typed edition part. The
 * type string picks the branch. An "ad" entry yields its nested ad. A "section" entry yields an
 * EditionSection. Any other type, or a missing required field, goes through throwIfDebug with a
 * block that returns null.
 */
package fi.hs.android.database.boa

import com.fenravo.android.parseHtmlColor
import com.fenravo.android.throwIfDebug
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditionPartRaw(
    val type: String,
    val ad: EditionAd?,
    val laneId: Long?,
    val title: String?,
    val analyticsMetadata: AnalyticsMetadataModel?,
    val items: List<SectionItem>?,
    val color: String?,
    val editorialBoardInfo: EditorialBoardInfo?
) {
    fun toEditionPart(): EditionPart? {
        return when (type) {
            "ad" ->
                ad ?: throwIfDebug("ad missing from Edition Ad") { null }

            "section" -> {
                // All four fields must be present, while color and editorialBoardInfo may stay
                // null.
                if (laneId == null || title == null || analyticsMetadata == null || items == null) {
                    throwIfDebug(
                        "laneId, title, analyticsMetadata or items missing for Edition Section"
                    ) { null }
                } else {
                    // A null color, or a null result from parseHtmlColor, falls back to
                    // DEFAULT_SECTION_COLOR.
                    EditionSection(
                        laneId,
                        title,
                        analyticsMetadata,
                        items,
                        color?.parseHtmlColor() ?: DEFAULT_SECTION_COLOR,
                        editorialBoardInfo
                    )
                }
            }
            else -> throwIfDebug(
                "Edition Section type '$type' not supported"
            ) { null }
        }
    }
}
