/*
 * Coordinates fetching URLs through a NetworkHandler and writing the results into observable
 * storage. load takes a per-URL lock, then stores either the content with its expiry or a network
 * failure, and releases the lock. Each stored entry carries a callback that runs load again. The
 * set of URLs currently loading is published as an observable, and URLs that succeeded once are
 * forced to refresh on later loads.
 */
package fi.hs.android.database

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable
import java.io.IOException

class NetworkLoader(
    val observableStorage: ObservableStorage<String>,
    private val networkHandler: NetworkHandler,
) {

    /**
     * Keeps track of the urls that have already been passed through the network once.
     */
    private val passCache: MutableSet<FinalUrl> = mutableSetOf()

    /**
     * Keeps track of urls that are being loaded upwards.
     */
    private val loadingLocks = LoadingLocks(
        lockAcquired = { url -> internalUrlsLoadingObservable.value = internalUrlsLoadingObservable.value + url },
        lockReleased = { url -> internalUrlsLoadingObservable.value = internalUrlsLoadingObservable.value - url },
    )

    /**
     * Changed only by the lock callbacks: a URL is added when its lock is taken and removed on
     * release, so observers see which loads are in flight.
     */
    private val internalUrlsLoadingObservable: MutableObservable<Set<FinalUrl>> = mutableObservable(emptySet())
    internal val urlsLoadingObservable: Observable<Set<FinalUrl>> = internalUrlsLoadingObservable

    /**
     * After a url's first success, it is in passCache, and later loads request it with
     * forceRefresh set to true.
     */
    internal fun load(url: FinalUrl, forceRefresh: Boolean, cacheControl: CacheControlParams) {
        logger.debug { "load $url" }
        // If the URL is already loading, this call returns without a request, and its forceRefresh
        // and cacheControl are dropped.
        loadingLocks.skipIfLoading(url) {
            // Both callbacks store a retry lambda that calls load with the Boolean it receives,
            // and they release the lock only after storage is updated. Example: a first successful
            // load(url, false, ...) adds url to passCache, so the next load(url, false, ...)
            // requests with forceRefresh true.
            networkHandler.request(
                url = url,
                forceRefresh = forceRefresh || passCache.contains(url),
                cacheControl = cacheControl,
                onSuccess = { content, expiresAt ->
                    observableStorage.set<Any>(url.value, content, expiresAt) { load(url, it, cacheControl) }
                    passCache.add(url)
                    loadingLocks.release(url)
                },
                onFailure = { message ->
                    observableStorage.setFailure(url.value, DbResult.Failure.NetworkError(message) { load(url, it, cacheControl) })
                    // Whatever happens, release lock
                    loadingLocks.release(url)
                },
            )
        }
    }

    /**
     * Clears the stored entry first, then asks the handler to drop the URL.
     */
    internal fun remove(url: FinalUrl) {
        observableStorage.remove(url.value)
        networkHandler.remove(url)
    }

    @Throws(IOException::class)
    internal fun evictAll() {
        // Storage is emptied before the handler evicts, so an IOException from the handler reaches
        // the caller after storage is already cleared.
        observableStorage.removeAll()
        networkHandler.evictAll()
    }
}
