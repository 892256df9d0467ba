/*
 * Wraps one OkHttp client with an optional disk cache and a fixed interceptor chain, and exposes
 * asynchronous and blocking requests plus cache eviction. The cacheControlParams map is shared by
 * reference with ResponseCacheInterceptor and StaleIfErrorInterceptor, so entries added later
 * affect later requests. Top-level helpers build CacheControl from those params and log responses
 * with a global sequence counter.
 */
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
import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import mu.KotlinLogging
import okhttp3.CacheControl
import java.util.concurrent.TimeUnit

internal open class NetworkClient(
    safeManager: SafeManager,
    userAgentInterceptor: UserAgentInterceptor,
    cacheDir: File,
    cacheSize: Int
) : Call.Factory {

    val cacheControlParams = mutableMapOf<String, CacheControlParams>()

    /**
     * If the cache cannot be created, the client runs uncached, and removeFromCache and
     * evictAllFromCache then do nothing.
     */
    private val cache: Cache? = try {
        Cache(cacheDir, cacheSize.toLong())
            .logi(logger, debugMessage = { "HTTP cache created" })
    } catch (e: Exception) {
        logger.warn(e) { "Failed to create HTTP cache in $cacheDir" }
        null
    }
    /**
     * Relies on cacheControlParams being initialized first, because the builder hands it to two
     * interceptors.
     */
    private val client: OkHttpClient = defaultClientBuilder(safeManager, userAgentInterceptor)
        .cache(cache)
        .build()

    /**
     * Application interceptors run once per call and also see cache hits. Network interceptors run
     * in the order added, and only when a request reaches the network, so the user agent and
     * authentication header are skipped for responses served fully from cache.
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

    /**
     * Callbacks run on an OkHttp dispatcher thread; any non-2xx response goes to
     * onErrorResponseCallback, and whichever callback receives a response is left to close it.
     */
    fun request(
        request: Request,
        onFailedRequestCallback: (Request, IOException) -> Unit,
        onErrorResponseCallback: (Response) -> Unit,
        onSuccessCallback: (Response) -> Unit
    ) {
        newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onFailedRequestCallback(call.request(), e)
                }

                override fun onResponse(call: Call, response: Response) {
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
        // Logs and rethrows, so callers still handle the IOException.
        return try {
            newCall(request).execute()
        } catch (e: IOException) {
            logger.error(e) { "Request failed: ${request.method} ${request.url}" }
            throw e
        }
    }

    /**
     * Scans stored URLs by exact string match and removes only the first matching entry through
     * the iterator.
     */
    fun removeFromCache(url: String) {
        cache?.urls()?.run {
            while (hasNext()) {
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

internal var counter: Int = 0 // this is not threadsafe
internal val HTTP_CONNECT_TIMEOUT: Duration = 60.seconds
internal val HTTP_READ_TIMEOUT: Duration = 60.seconds
/**
 * Only Overwrite params yield a builder; anything else, including null, yields null. For each
 * directive the param wins; otherwise the response's value is used if it is non-negative, since
 * OkHttp reports -1 when it is absent. For example, maxAge null with max-age=300 in the response
 * gives maxAge 300 seconds.
 */
internal fun createCacheControlParams(
    params: CacheControlParams?,
    response: Response?
): CacheControl.Builder? {
    return when (params) {
        is CacheControlParams.Overwrite -> {
            CacheControl.Builder().apply {
                (params.maxAge ?: response?.cacheControl?.maxAgeSeconds?.takeIf { it >= 0 }?.seconds)
                    ?.let {
                        maxAge(it.toSeconds.coerceIntRange(), TimeUnit.SECONDS)
                    }
                (params.maxStale
                    ?: response?.cacheControl?.maxStaleSeconds?.takeIf { it >= 0 }?.seconds)?.let {
                    maxStale(it.toSeconds.coerceIntRange(), TimeUnit.SECONDS)
                }
            }
        }
        else -> null
    }
}

/**
 * True for any response the cache took part in, including ones revalidated with the server.
 */
private fun Response.isCacheHit(): Boolean {
    return cacheResponse != null
}

@Suppress("TooGenericExceptionCaught")
internal fun httpLog(response: Response) {
    try {
        // 3xx responses are logged at debug level; formatting errors are logged and swallowed, so
        // logging cannot fail a request.
        if (response.code < 400) {
            logger.debug { response.logMessage() }
        } else {
            logger.warn { response.logMessage() }
        }
    } catch (e: Exception) {
        logger.error(e) { "Failed to log HTTP response" }
    }
}

private fun Response.logMessage(): String {
    // counter goes up once per message; the body length falls back to 0 only when there is no
    // body, and an unknown length prints as -1.
    return "HTTP(${"%3d".format(counter++)}) " +
        "${"%5s".format(receivedResponseAtMillis - sentRequestAtMillis)}ms $code " +
        "${"%,7d".format(body?.contentLength() ?: 0)}B ${"%4s".format(request.method)} ${"%-80s".format(
            request.url.toString()
        )} " +
        "$protocol cache:$cacheControl cache:${if (isCacheHit()) "HIT" else "MISS"}"
}
