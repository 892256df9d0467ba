/*
 * Returns the analytics metadata of paged lane content. When the content or its metadata is null,
 * it falls back to the shared filtered default, so the result is never null.
 */
package fi.hs.android.issues.archive

import fi.hs.android.database.boa.AnalyticsMetadataModel
import fi.hs.android.database.boa.PagedLaneContent

object FilteredAnalyticsMetadataMapper: (PagedLaneContent?)-> AnalyticsMetadataModel {
    override fun invoke(content: PagedLaneContent?): AnalyticsMetadataModel {
        return content?.analyticsMetadata ?: FILTERED_ANALYTICS_METADATA
    }
}
