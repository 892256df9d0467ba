/*
 * Falls back to the cache when a request fails: an exception or an unsuccessful response triggers
 * a second call marked only-if-cached, using the URL's cache-control settings.
 */
package fi.hs.android.common.network

import fi.hs.android.common.api.network.CacheControlParams
import okhttp3.Interceptor
import okhttp3.Response

/** Cache interceptor that serves stale responses on error responses or exceptions. */
class StaleIfErrorInterceptor(
    private val cacheControlParams: Map<String, CacheControlParams>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var response = try {
            chain.proceed(originalRequest)
        } catch (e: Exception) {
            logger.debug { "Request failed, falling back to cache: $e" }
            null
        }?.run {
            val isSuccessful = isSuccessful
            if (!isSuccessful) {
                logger.info { "Unsuccessful response, falling back to cache: $this" }
                // The failed response is closed because it is discarded before the second proceed.
                close()
            }
            takeIf { isSuccessful }
        }
        if (response == null) {
            val builder = originalRequest.newBuilder()
            // If this chain yields null, the request is resent without only-if-cached; an
            // exception from the second call is not caught.
            createCacheControlParams(cacheControlParams[originalRequest.url.toString()], null)
                ?.onlyIfCached()?.build()?.let { builder.cacheControl(it) }
            response = chain.proceed(builder.build())
        }
        return response
    }
}
