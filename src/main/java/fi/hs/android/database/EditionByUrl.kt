/*
 * Turns an optional URL into an observable edition result. The result is read from the network
 * loader's observable storage, which is given a way to trigger loads itself, and a fetch may also
 * be started right away. A null URL yields a fixed NoUrl failure with no loading.
 */
package fi.hs.android.database

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.database.boa.EditionRaw
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

internal class EditionByUrl(
    private val database: AbstractDatabase,
    private val avoidNetwork: Boolean,
) : (FinalUrl?) -> Observable<DbResult<EditionRaw>> {
    override fun invoke(url: FinalUrl?): Observable<DbResult<EditionRaw>> =
        (url
            ?.let {
                val loader = database.networkLoader
                // The same cache-control value is used by both the storage-triggered load and the
                // immediate load below.
                val cacheControl = CacheControlParams.Overwrite.MAX
                // The storage calls this lambda with its own Boolean, which is passed to load as
                // forceRefresh.
                loader.observableStorage
                    .getObservable<EditionRaw>(url.value, EditionRaw::class.java) { avoid ->
                        loader.load(url, avoid, cacheControl)
                    }
                    .also {
                        // Trigger a network load unless the caller wants to stay offline
                        if (!avoidNetwork) {
                            // This direct load passes false for forceRefresh; the loader still
                            // forces a refresh once the URL has succeeded before.
                            loader.load(url, false, cacheControl)
                        }
                    }
            }
                ?: immutableObservable(DbResult.Failure.NoUrl))
}
