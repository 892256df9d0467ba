package fi.hs.android.common.api

import info.ljungqvist.yaol.Observable

/**
 * The articles the user has saved, by article id.
 */
interface SavedArticlesService : UserStateService {
    /** The given ids that are saved, following the saved state. */
    fun getSavedStatus(ids: List<Id>): Observable<List<Id>> =
        stateObservable.map { state -> ids.filter { it.value in state } }
}
