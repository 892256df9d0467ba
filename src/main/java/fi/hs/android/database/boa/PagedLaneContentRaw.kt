package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.IssueCreator
import fi.hs.android.common.api.model.RawIssue
import info.ljungqvist.yaol.Observable

/**
 * An archive page as parsed, with its issues still raw.
 */
@JsonClass(generateAdapter = true)
data class PagedLaneContentRaw(
    val issues: List<RawIssue>,
    val analyticsMetadata: AnalyticsMetadataModel? = null,
    val next: Int? = null,
) {
    /** The issues are made by the creator, so the page follows its updates. */
    fun toPagedLaneContent(issueCreator: IssueCreator): Observable<PagedLaneContent?> =
        issueCreator.create(issues).map { PagedLaneContent(analyticsMetadata, it, next) }
}
