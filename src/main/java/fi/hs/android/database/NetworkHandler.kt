/*
 * Contract for fetching a URL asynchronously. It reports either a failure message, or the content
 * with an expiry time, and can drop one URL or evict everything.
 */
package fi.hs.android.database

import fi.hs.android.common.api.network.CacheControlParams
import fi.hs.android.common.api.network.FinalUrl
import java.io.IOException

interface NetworkHandler {
    fun request(
        url: FinalUrl,
        forceRefresh: Boolean,
        cacheControl: CacheControlParams,
        onFailure: (String) -> Unit,
        onSuccess: (String, Long) -> Unit,
    )

    fun remove(url: FinalUrl)
    @Throws(IOException::class)
    fun evictAll()
}
