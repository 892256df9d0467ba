/*
 * Network interceptor that strips the SNAP_AUTH marker from a request URL and adds a fetched token
 * header, then rewrites the response so it reports the marked URL. Unmarked requests pass through
 * unchanged.
 */
package fi.hs.android.common.network

import com.fenravo.android.isNull
import com.fenravo.android.sync
import com.fenravo.android.valueOrNull
import fi.hs.android.common.api.auth.SafeManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor(private val safeManager: SafeManager) : Interceptor {

    /**
     * Blocks the calling thread until safeManager delivers a token through done or
     * TOKEN_FETCH_TIMEOUT runs out; valueOrNull turns the outcome into a nullable string.
     */
    fun token(): String? = sync<String?>("AuthenticationInterceptor.token", TOKEN_FETCH_TIMEOUT) {
        safeManager.token(false) { token -> done(token) }
    }.valueOrNull()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests marked with SNAP_AUTH are sent without the marker but with the authorization header;
        // the response then reports the original, marked URL
        var request = chain.request()
        val restoreUrl = request.url.takeIf { !it.queryParameter("SNAP_AUTH").isNull }
        val (modifiedRequest, originalUrl) = if (restoreUrl != null) {
            val modifiedRequest = request.newBuilder()
                .url(
                    restoreUrl.newBuilder()
                        .removeAllQueryParameters("SNAP_AUTH")
                        .build()
                )
                .run {
                    // When no token arrives the builder is returned unchanged, so the request
                    // still goes out, only without the header.
                    token()?.let { addHeader("SNDP-Authorization", it) } ?: this
                }
                .build()

            modifiedRequest to restoreUrl
        } else {
            request to null
        }

        val response = chain.proceed(modifiedRequest)
        return if (originalUrl != null) {
            response.newBuilder()
                .request(response.request.newBuilder().url(originalUrl).build())
                .build()
        } else {
            response
        }
    }
}
