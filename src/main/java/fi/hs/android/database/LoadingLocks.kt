/*
 * Prevents duplicate loads of the same URL with a concurrent map. skipIfLoading marks a URL as
 * busy and release clears it, and each step fires an optional callback.
 */
package fi.hs.android.database

import fi.hs.android.common.api.network.FinalUrl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal class LoadingLocks(private val lockAcquired: ((FinalUrl) -> Unit)?, private val lockReleased: ((FinalUrl) -> Unit)?) {

    private val loadingLocks: ConcurrentMap<FinalUrl, Any> = ConcurrentHashMap()

    /**
     * putIfAbsent is atomic, so when callers race for one URL only the first runs f. The caller
     * must call release, or later loads of that URL are skipped.
     */
    fun skipIfLoading(url: FinalUrl, f: () -> Unit) {
        val lock = Any()
        loadingLocks.putIfAbsent(url, lock)?.let {
            // Already in progress, skip
            return
        }

        lockAcquired?.invoke(url)
        return f()
    }

    fun release(url: FinalUrl) {
        // The released callback runs before the map entry is removed.
        lockReleased?.invoke(url)
        loadingLocks.remove(url)
    }
}
