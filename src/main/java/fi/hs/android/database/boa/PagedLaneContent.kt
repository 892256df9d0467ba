package fi.hs.android.database.boa

import fi.hs.android.common.api.model.Issue
import fi.hs.android.common.api.model.PagedContent
import fi.hs.android.common.api.model.Paper

/**
 * One page of a paper's issue archive. The next page starts at [next] (null on the last page) and
 * asks for as many issues as this one holds.
 */
class PagedLaneContent(
    val analyticsMetadata: AnalyticsMetadataModel?,
    val issues: List<Issue>,
    override val next: Int? = null,
) : PagedContent {
    override val count: Int get() = issues.size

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
