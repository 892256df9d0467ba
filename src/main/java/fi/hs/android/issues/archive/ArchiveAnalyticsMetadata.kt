package fi.hs.android.issues.archive

import fi.hs.android.database.boa.AnalyticsMetadataModel
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * The archive's analytics when a filtered list has none of its own (or no filter is set).
 */
val FILTERED_ANALYTICS_METADATA = AnalyticsMetadataModel(
    pageType = "archive",
    pageTitle = "Arkisto",
    category = "arkisto",
    fullCategory = "arkisto/rajaus",
)

val FILTEREDED_ANALYTICS_METADATA_OBSERVABLE: Observable<AnalyticsMetadataModel> =
    immutableObservable(FILTERED_ANALYTICS_METADATA)
