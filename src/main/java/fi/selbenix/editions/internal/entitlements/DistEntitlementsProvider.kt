/*
 * Hands out the distribution authorization blob. A cached or stored authorization is used while it
 * is valid; otherwise a single POST refresh runs, and every caller waiting on it is answered from
 * its result. storedAuthorization is synchronized and runs on the background executor, while
 * authorizationBlob reaches refresh on the main executor.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executor

/**
 * Keeps the user's distribution-service authorization: it posts the host's authorization token
 * (Authorization header) and the stored maggio token to authorizationUrl, hands the answer to
 * authorizationResponseProcessor, and stores the response in storeFile so the blob survives
 * restarts. Callers wait for a running refresh instead of starting another.
 */
internal data class DistEntitlementsProvider(
    val authorizationTokenProvider: () -> String?,
    val maggioTokenProvider: () -> String?,
    val onAuthorizationError: (() -> Unit)?,
    val onAuthorizationResponse: ((String) -> Unit)?,
    val authorizationUrl: URL,
    val appdataNetworking: IAppdataNetworking,
    val jwtProvider: JwtProvider?,
    val authorizationResponseProcessor: DistAuthorizationResponseProcessor,
    val storeFile: File,
    val mainThreadExecutor: Executor,
    val backgroundThreadExecutor: Executor,
) : AuthorizationBlobProvider {
    /**
     * Filled either from storeFile on the first lookup or by a successful refresh.
     */
    private var authorization: DistAuthorization? = null
    /**
     * Makes the disk read happen at most once, even when it yields no authorization.
     */
    private var loadedFromStore = false
    /**
     * Completions waiting for the running refresh; a non-empty list means a request is in flight.
     */
    private val waiting = ArrayList<(String?, Exception?) -> Unit>()

    override fun authorizationBlob(completion: (blob: String?, exception: Exception?) -> Unit) {
        backgroundThreadExecutor.execute {
            val current = storedAuthorization()
            mainThreadExecutor.execute {
                // isValid needs a non-empty blob and an expiry that is absent or still in the
                // future; anything else refreshes.
                if (current != null && current.isValid) completion(current.blob, null) else refresh(completion)
            }
        }
    }

    fun refreshEntitlements() = refresh { _, exception -> exception?.let { Log.warn(it) } }

    private fun refresh(completion: (String?, Exception?) -> Unit) {
        waiting.add(completion)
        // Example: two calls in a row both add their completion, but only the first, seeing size
        // 1, sends a request, and the second simply waits for it.
        if (waiting.size > 1) return
        val authorizationToken = authorizationTokenProvider()
        val download = appdataNetworking.downloadToMemory(authorizationUrl).apply {
            setRequestMethod(URLDownload.RequestMethod.POST)
            setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            authorizationToken?.let { setRequestHeader("Authorization", it) }
            val maggioToken = maggioTokenProvider()
            // The form body is token=<url-encoded maggio token>, or empty when there is no maggio
            // token.
            setBytesToUpload((if (maggioToken != null) "token=" + URLEncoder.encode(maggioToken, "UTF-8") else "").toByteArray())
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // A failed request, a status other than 200, or an unparsable body all fail every
                // waiter, and only 401 and 403 also call onAuthorizationError.
                val body = if (success && download.httpStatusCode == 200) download.responseAsUTF8String else null
                val response = body?.let { DistAuthorizationResponseParser.parseResponse(it) }
                if (body == null || response == null) {
                    if (download.httpStatusCode == 401 || download.httpStatusCode == 403) onAuthorizationError?.invoke()
                    finish(null, error ?: Exception("Authorization failed, HTTP status ${download.httpStatusCode}"))
                    return
                }
                // The processor is told whether the request carried an Authorization header.
                authorizationResponseProcessor.processResponse(response, authorizationToken != null)
                onAuthorizationResponse?.invoke(body)
                authorization = response.authorization
                // The raw body is saved off the main thread, in the form storedAuthorization
                // parses back after a restart.
                backgroundThreadExecutor.execute { Helpers.saveStringToDisk(storeFile, body) }
                // An empty blob is passed on as null, which finish turns into a "No authorization
                // blob" error.
                finish(response.authorization.blob.takeIf { it.isNotEmpty() }, null)
            }
        })
        appdataNetworking.queueDownload(download, true)
    }

    private fun finish(blob: String?, exception: Exception?) {
        // The list is copied and cleared before the callbacks run, so a callback that calls
        // refresh again starts a new request instead of joining the finished one.
        val completions = waiting.toList()
        waiting.clear()
        // Example: blob null with exception null gives each waiter Exception("No authorization
        // blob"); a non-null blob gets a null exception.
        completions.forEach { it(blob, exception ?: if (blob == null) Exception("No authorization blob") else null) }
    }

    @Synchronized
    private fun storedAuthorization(): DistAuthorization? {
        // Example: on the first call with an empty cache, storeFile is parsed; a missing or
        // unparsable file leaves authorization null without a later retry.
        if (authorization == null && !loadedFromStore) {
            loadedFromStore = true
            authorization = Helpers.loadStringFromDisk(storeFile)?.let { DistAuthorizationResponseParser.parseResponse(it) }?.authorization
        }
        return authorization
    }
}
