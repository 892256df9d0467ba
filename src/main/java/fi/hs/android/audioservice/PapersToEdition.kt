/*
 * Maps a Papers page to an observable lookup of its cover's edition in service.editionDb; a
 * missing cover, a missing id or a blank id value yields an immutable DbResult.Failure.NoUrl
 * instead.
 */
package fi.hs.android.audioservice

import com.fenravo.android.extensions.isNotNullOrBlank

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.Papers

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

internal class PapersToEdition(
    private val service: AudioService
) : (Papers) -> Observable<DbResult<Edition>> {

    override fun invoke(page: Papers): Observable<DbResult<Edition>> = page.editionCover?.editionId?.takeIf { it.value.isNotNullOrBlank() }
        ?.let { service.editionDb.getEdition(it) }
        ?: immutableObservable(DbResult.Failure.NoUrl)
}
