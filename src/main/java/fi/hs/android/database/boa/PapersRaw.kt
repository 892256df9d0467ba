/*
 * Holds a parsed papers response and converts it into the Papers or PapersArchive shapes. The
 * annotation ties it to PapersRawJsonAdapter for reading and writing JSON.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class PapersRaw(
    public val edition: EditionCoverModelWrapper?,
    public val papers: List<PaperModel>,
    public val analyticsMetadata: AnalyticsMetadataModel
) {
    /**
     * Passes the list and metadata through unchanged, which compiles only because PaperModel and
     * AnalyticsMetadataModel are subtypes of Paper and AnalyticsMetadata. A null edition gives a
     * null editionCover.
     */
    public fun toPapers(): Papers = Papers(
        editionCover = edition?.laneItem,
        papers       = papers,
        analyticsMetadata
    )

    /**
     * The edition is dropped, so two raws that differ only in edition give equal archives.
     */
    public fun toArchive(): PapersArchive = PapersArchive(
        papers = papers, analyticsMetadata
    )

    override fun toString(): String = "PapersRaw(edition=$edition, papers=$papers, " +
            "analyticsMetadata=$analyticsMetadata)"

    override fun hashCode(): Int {
        var _hash = 0
        _hash = 31 * _hash + edition.hashCode()
        _hash = 31 * _hash + papers.hashCode()
        _hash = 31 * _hash + analyticsMetadata.hashCode()
        return _hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PapersRaw) return false
        if (edition != other.edition) return false
        if (papers != other.papers) return false
        if (analyticsMetadata != other.analyticsMetadata) return false
        return true
    }
}
