/*
 * Holds an optional edition cover, a list of papers and analytics metadata, with value equality
 * and hashing written out by hand over all three fields.
 */
package fi.hs.android.database.boa

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.EditionCover
import fi.hs.android.common.api.model.Paper

public class Papers(
    public val editionCover: EditionCover?,
    public val papers: List<Paper>,
    public val analyticsMetadata: AnalyticsMetadata
) {
    override fun toString(): String =
        "Papers(editionCover=$editionCover, papers=$papers, analyticsMetadata=$analyticsMetadata)"

    override fun hashCode(): Int {
        var _hash = 0
        // editionCover may be null, and Kotlin's nullable hashCode then gives 0. With the fields
        // hashing to a, b and c, the result is 961a + 31b + c.
        _hash = 31 * _hash + editionCover.hashCode()
        _hash = 31 * _hash + papers.hashCode()
        _hash = 31 * _hash + analyticsMetadata.hashCode()
        return _hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Papers) return false
        if (editionCover != other.editionCover) return false
        if (papers != other.papers) return false
        if (analyticsMetadata != other.analyticsMetadata) return false
        return true
    }
}
