package fi.hs.android.search

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Feed

/** A blank query means no search. */
internal fun queryObservableMapper(query: String): String? = query.trim().takeIf { it.isNotEmpty() }

/**
 * Whether the first page of a search has loaded, and whether it found anything: no query (null)
 * gives NoResults, which SearchFragment shows as the default mode; a search that found nothing
 * gives Empty, shown as NO_RESULTS.
 */
internal fun pageEntryMapper(result: DbResult<Feed>?): SearchSegment.SearchResults = when (result) {
    null -> SearchSegment.SearchResults.NoResults
    is DbResult.Success ->
        if (result.value.items.isEmpty()) SearchSegment.SearchResults.Empty else SearchSegment.SearchResults.Results
    is DbResult.Failure -> SearchSegment.SearchResults.NotReady(result)
}
