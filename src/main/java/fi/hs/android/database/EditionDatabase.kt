package fi.hs.android.database

import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.dbMap
import fi.hs.android.database.boa.Edition
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * The e-paper editions: each edition is one JSON document, kept like the other content of the
 * observable cache, usually on a network loader of its own with a large HTTP cache.
 */
class EditionDatabase(
    networkLoader: NetworkLoader,
    urlLoader: UrlLoader,
    cacheControlLoader: CacheControlLoader,
) : AbstractDatabase(networkLoader, urlLoader, cacheControlLoader) {

    private val editionByUrl = EditionByUrl(this, avoidNetwork = false)

    /**
     * Without an edition id the result is MissingParameter("editionId"), and nothing is loaded.
     */
    fun getEdition(editionId: EditionId?): Observable<DbResult<Edition>> =
        editionId?.let { urlLoader.editionUrl(it.value).flatMap(editionByUrl).dbMap { raw -> raw.edition() } }
            ?: immutableObservable(DbResult.Failure.MissingParameter("editionId"))

    /**
     * The edition while it is loaded, null otherwise.
     */
    fun edition(editionId: EditionId): Observable<Edition?> =
        getEdition(editionId).map { (it as? DbResult.Success)?.value }

    /**
     * Drops the stored edition and its HTTP cache entry, so the next read loads it again.
     */
    fun deleteEdition(editionId: EditionId) {
        urlLoader.editionUrl(editionId.value).value?.let(networkLoader::remove)
    }
}
