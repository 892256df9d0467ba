/*
 * Maps a paged-lane filter to an observable of its analytics metadata. A non-null filter is looked
 * up in the database, and FilteredAnalyticsMetadataMapper turns missing content into the default
 * metadata. A null filter gets a fixed fallback observable.
 */
package fi.hs.android.issues.archive

import fi.hs.android.common.api.db.observable
import fi.hs.android.database.Database
import fi.hs.android.database.boa.AnalyticsMetadataModel
import fi.hs.android.database.boa.PagedLaneContent

import info.ljungqvist.yaol.Observable

class FilterAnalyticsObservableFactory(private val db: Database) :
    (PagedLaneContent.Filter?)->  Observable<AnalyticsMetadataModel> {
    override fun invoke(filter: PagedLaneContent.Filter?): Observable<AnalyticsMetadataModel> {
        return filter?.let { db.getPagedLaneContent(it).observable { null }.map(FilteredAnalyticsMetadataMapper) }  ?: FILTEREDED_ANALYTICS_METADATA_OBSERVABLE
    }

}
