/*
 * Exchanges audiobook URLs for protected URLs. Each URL is downloaded into memory with an optional
 * bearer token, and the JSON body is parsed as a ProtectedUrlResponse. protectedUrl first gets a
 * token from the TokenProvider, then hands a single prioritized request to protectedUrls and
 * unwraps the one result. protectedUrls builds one download Single per URL and zips them, so
 * results keep the input order and one failure fails the whole batch.
 */
package fi.selbenix.booklibraryui.audiobooks

import com.google.gson.Gson

import fi.selbenix.common.Optional
import fi.selbenix.common.unsafeCast
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.extensions.token
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.rx.URLDownloadMemoryResponse
import fi.selbenix.common.rx.URLDownloadRequest
import fi.selbenix.common.rx.URLSingleFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Single

import java.net.URL

class ProtectedUrlFetch(private val tokenProvider: TokenProvider, downloadQueue: IUrlDownloadQueue) {
    private val urlSingleFactory: URLSingleFactory
    private val gson: Gson

    init {
        urlSingleFactory = URLSingleFactory.make(downloadQueue)
        gson = GsonProvider.defaultGson
    }

    fun protectedUrl(url: URL): Single<URL> {
        return tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD)
            .flatMap { tokenOptional: Optional<String> ->
                val token = tokenOptional.value
                    ?: throw Exception("No token available")
                // This is reached only when a token exists, because an empty Optional has already
                // thrown above and so fails the returned Single.
                protectedUrls(listOf(url), token, prioritized = true)
            }
            .map { urls -> urls[0] }
    }

    fun protectedUrls(urls: List<URL>, token: String?, prioritized: Boolean = false): Single<List<URL>> {
        val singles = urls.map { url: URL ->
            val requestHeaders: Map<String, String>? = if (token != null) mapOf(
                "Authorization" to "Bearer $token"
            ) else null
            val request: URLDownloadRequest = URLDownloadRequest(url, headers = requestHeaders, prioritized = prioritized)
            return@map urlSingleFactory.makeMemorySingle(request).flatMap { response: URLDownloadMemoryResponse ->
                val code: Int = response.statusCode
                // Statuses 200 to 399 count as success, so a redirect status is not rejected here.
                // A status such as 404 or 500 becomes BadHttpStatus carrying the requested URL.
                if (!(200 <= code && code <= 399)) {
                    return@flatMap Single.error<URL>(AudiobooksError.BadHttpStatus(url, response.statusCode))
                }
                try {
                    val data: ByteArray = response.bytes
                    val bodyString = String(data, Charsets.UTF_8)
                    // Gson returns null for an empty body, which becomes BadResponse below.
                    // Malformed JSON throws instead and is caught, with the raw body kept in the
                    // error.
                    val result: ProtectedUrlResponse? = gson.fromJson(bodyString, ProtectedUrlResponse::class.java)
                    return@flatMap if (result != null) Single.just(result.url) else Single.error<URL>(
                        AudiobooksError.BadResponse(
                            url,
                            bodyString,
                            response.statusCode
                        )
                    )
                } catch (t: Exception) {
                    val bodyString = String(response.bytes, Charsets.UTF_8)
                    return@flatMap Single.error<URL>(
                        AudiobooksError.BadResponse(
                            url,
                            bodyString,
                            response.statusCode,
                            t
                        )
                    )
                }
            }
        }
        // The zipped values arrive as Array<Any> in the same order as urls and are cast back to
        // URL.
        return Single.zip(singles) { objects: Array<Any> ->
            val allUrls: java.util.ArrayList<URL> = java.util.ArrayList(objects.size)
            for (o: Any in objects) {
                allUrls.add(o.unsafeCast())
            }
            return@zip allUrls
        }
    }
}
