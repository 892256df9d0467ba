/*
 * Returns the analytics metadata of a papers archive, or null when the archive itself is null.
 */
package fi.hs.android.issues.archive

import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.database.boa.PapersArchive

object ArchiveAnalyticsMetadataMapper : (PapersArchive?) -> AnalyticsMetadata? {
    override fun invoke(archive: PapersArchive?): AnalyticsMetadata? {
        return archive?.analyticsMetadata
    }
}
