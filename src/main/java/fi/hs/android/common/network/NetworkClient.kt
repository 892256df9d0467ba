package fi.hs.android.common.network

import com.fenravo.android.extensions.logi
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.network.CacheControlParams
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

internal open class NetworkClient(
    safeManager: SafeManager,
    userAgentInterceptor: UserAgentInterceptor,
    cacheDir: File,
    cacheSize: Int
) : Call.Factory {

    /**
     * This must be declared before client, because defaultClientBuilder reads it while client is
     * being initialised.
     */
    val cacheControlParams = mutableMapOf<String, CacheControlParams>()

    /**
     * If creating the cache throws, the client runs uncached and the cache operations below do
     * nothing.
     */
    private val cache: Cache? = try {
        Cache(cacheDir, cacheSize.toLong())
            .logi(logger, debugMessage = { "HTTP cache created" })
    } catch (e: Exception) {
        logger.warn(e) { "Failed to create HTTP cache in $cacheDir" }
        null
    }
    private val client: OkHttpClient = defaultClientBuilder(safeManager, userAgentInterceptor)
        .cache(cache)
        .build()

    /**
     * Network interceptors run only for requests that reach the network, so cache hits never fetch
     * a token. Application interceptors run once per call.
     */
    private fun defaultClientBuilder(
        manager: SafeManager,
        userAgentInterceptor: UserAgentInterceptor
    ): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .addNetworkInterceptor(userAgentInterceptor)
            .addNetworkInterceptor(ResponseCacheInterceptor(cacheControlParams))
            .addNetworkInterceptor(AuthenticationInterceptor(manager))
            .addInterceptor(LoggingInterceptor())
            .addInterceptor(StaleIfErrorInterceptor(cacheControlParams))
            .connectTimeout(HTTP_CONNECT_TIMEOUT.value.toLong(), HTTP_CONNECT_TIMEOUT.timeUnit)
            .readTimeout(HTTP_READ_TIMEOUT.value.toLong(), HTTP_READ_TIMEOUT.timeUnit)
            .connectionPool(ConnectionPool())

    fun request(
        request: Request,
        onFailedRequestCallback: (Request, IOException) -> Unit,
        onErrorResponseCallback: (Response) -> Unit,
        onSuccessCallback: (Response) -> Unit
    ) {
        // Callbacks run on OkHttp's dispatcher thread. The receiver of a Response must close it.
        newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onFailedRequestCallback(call.request(), e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only 2xx codes count as success. Every other received response goes to
                    // onErrorResponseCallback.
                    if (response.isSuccessful) {
                        onSuccessCallback(response)
                    } else {
                        onErrorResponseCallback(response)
                    }
                }
            }
        )
    }

    @Throws(IOException::class)
    fun syncRequest(
        request: Request
    ): Response {
        return try {
            // This blocks the calling thread. The caller must close the returned Response.
            newCall(request).execute()
        } catch (e: IOException) {
            logger.error(e) { "Request failed: ${request.method} ${request.url}" }
            throw e
        }
    }

    fun removeFromCache(url: String) {
        cache?.urls()?.run {
            while (hasNext()) {
                // Only an exact string match is removed, and the loop stops after the first one.
                if (next() == url) {
                    remove()
                    return@run
                }
            }
        }
    }

    @Throws(IOException::class)
    fun evictAllFromCache() {
        cache?.evictAll()
    }

    override fun newCall(request: Request): Call = client.newCall(request)
}
