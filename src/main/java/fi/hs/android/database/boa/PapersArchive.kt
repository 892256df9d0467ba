/*
 * Holds a list of papers with their analytics metadata and compares by value over both, like
 * Papers without the edition cover.
 */
package fi.hs.android.database.boa

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Paper

public class PapersArchive(
    public val papers: List<Paper>,
    public val analyticsMetadata: AnalyticsMetadata
) {
    override fun toString(): String = "PapersArchive(papers=$papers, analyticsMetadata=$analyticsMetadata)"

    override fun hashCode(): Int {
        var _hash = 0
        // With two fields the result is 31 times the papers hash plus the metadata hash.
        _hash = 31 * _hash + papers.hashCode()
        _hash = 31 * _hash + analyticsMetadata.hashCode()
        return _hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PapersArchive) return false
        if (papers != other.papers) return false
        if (analyticsMetadata != other.analyticsMetadata) return false
        return true
    }
}
