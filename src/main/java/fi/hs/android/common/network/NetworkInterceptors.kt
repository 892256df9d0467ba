package fi.hs.android.common.network

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import fi.hs.android.common.api.network.CacheControlParams
import okhttp3.Interceptor
import okhttp3.Response

/** How long a request waits for the Safe session token before going on without it. */
internal val TOKEN_FETCH_TIMEOUT: Duration = 10.seconds

/**
 * Logs every response that reaches the app (see [httpLog]).
 */
internal class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).also { httpLog(it) }
}

/**
 * Rewrites the Cache-Control header of network responses whose URL has [CacheControlParams], so
 * that the HTTP cache keeps them as long as the params say.
 */
internal class ResponseCacheInterceptor(
    private val cacheControlParams: Map<String, CacheControlParams>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val params = cacheControlParams[request.url.toString()] ?: return response
        val cacheControl = createCacheControlParams(params, response)?.build() ?: return response
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", cacheControl.toString())
            .build()
    }
}
