@file:JvmName("NetworkClientKt")

package fi.hs.android.common.network

import com.fenravo.android.extensions.coerceIntRange
import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import fi.hs.android.common.api.network.CacheControlParams
import mu.KotlinLogging
import okhttp3.CacheControl
import okhttp3.Response
import java.util.concurrent.TimeUnit

internal var counter: Int = 0 // this is not threadsafe
internal val HTTP_CONNECT_TIMEOUT: Duration = 60.seconds
internal val HTTP_READ_TIMEOUT: Duration = 60.seconds
/**
 * Explicit params win over the response header. OkHttp reports -1 for an absent directive, which
 * is skipped. For example, a null maxAge with "max-age=300" gives maxAge(300). Values are clamped
 * to the Int range. Non-Overwrite params return null.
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

private fun Response.isCacheHit(): Boolean {
    return cacheResponse != null
}

@Suppress("TooGenericExceptionCaught")
internal fun httpLog(response: Response) {
    try {
        // Codes below 400 are logged at debug level and the rest at warn.
        if (response.code < 400) {
            logger.debug { response.logMessage() }
        } else {
            logger.warn { response.logMessage() }
        }
    } catch (e: Exception) {
        // A failure while logging never reaches the HTTP call.
        logger.error(e) { "Failed to log HTTP response" }
    }
}

private fun Response.logMessage(): String {
    val req = request
    // Fields are padded to fixed widths so lines align: counter 3, duration 5 ms, size 7 with
    // grouping, method 4, and URL left-aligned to 80. A missing body is logged as 0 bytes.
    return "HTTP(${"%3d".format(counter++)}) " +
        "${"%5s".format(receivedResponseAtMillis - sentRequestAtMillis)}ms $code " +
        "${"%,7d".format(body?.contentLength() ?: 0)}B ${"%4s".format(req.method)} ${"%-80s".format(
            req.url.toString()
        )} " +
        "$protocol cache:$cacheControl cache:${if (isCacheHit()) "HIT" else "MISS"}"
}
