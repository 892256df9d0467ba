package fi.hs.android.database.boa

import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.Paper

/**
 * One page of a paper's issue archive.
 */
class PagedLaneContent(
    val analyticsMetadata: AnalyticsMetadataModel?,
    val issues: List<Issue>,
) {
    /**
     * Which issues of the archive to list: a paper, optionally narrowed to a year, a month and a
     * day.
     */
    data class Filter(
        val paper: Paper,
        val year: Int? = null,
        val month: Int? = null,
        val day: Int? = null,
    ) {
        companion object {
            fun of(paper: Paper): Filter = Filter(paper)
        }
    }
}
