/*
 * Chooses how to obtain download info for an issue and reports the result through a
 * DownloadInfoCallback; gateway results arrive via successUi and failUi. Free issues are fetched
 * with no credential. Otherwise a JWT from jwtProvider is tried first, and the authorization blob
 * path is used when there is no JWT provider or it yields no token. On each credential path a
 * failed request is retried once by asking its provider again with the retry flag cleared, and it
 * reaches the callback only if that retry also fails.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.EditionsDownloadInfoUrlType
import fi.selbenix.common.tryCatch
import java.net.URL
import java.util.UUID
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

internal class DistDownloadInfoProvider(
    private val url: URL,
    private val urlType: EditionsDownloadInfoUrlType,
    private val appdataNetworking: IAppdataNetworking,
    internal val jwtProvider: JwtProvider?,
    private val authorizationBlobProvider: AuthorizationBlobProvider?,
    private val iapTokenProvider: (() -> String?)?,
    variants: Array<String>) {

    private val downloadInfoGateway = DistDownloadInfoNetworkGateway(url, urlType, appdataNetworking, iapTokenProvider, variants)

    /**
     * isAvailableFree wins over any credential, and a non-null jwtProvider always sends the call
     * down the JWT path first.
     */
    fun downloadInfo(guid: String, isAvailableFree: Boolean, callback: DownloadInfoCallback) {
        if (isAvailableFree) {
            fetchDownloadInfoForFreeIssue(guid, callback)
        } else if (jwtProvider != null) {
            fetchDownloadInfoWithJwt(guid, callback, true)
        } else {
            fetchDownloadInfoWithAuthorizationBlob(guid, callback, true)
        }
    }

    private fun fetchDownloadInfoForFreeIssue(guid: String, callback: DownloadInfoCallback) {
        val deferred = downloadInfoGateway.downloadInfoForFreeIssue(guid)
        deferred.successUi { callback.completion(it, null, null) }
        deferred.failUi { callback.completion(null, it.exception, it) }
    }

    /**
     * Obtains a JWT for the guid, then requests with it. When the provider gives no JWT, the
     * warning is logged and the blob path starts with a fresh retry allowance, so one call can try
     * both credentials.
     */
    internal fun fetchDownloadInfoWithJwt(guid: String, callback: DownloadInfoCallback, canTryToUpdateJwt: Boolean) {
        val uuid = tryCatch { UUID.fromString(guid) }
        jwtProvider?.provideValidJwt(uuid) { jwt, exception ->
            if (jwt != null) {
                fetchDownloadInfoWithJwt(guid, jwt, callback, canTryToUpdateJwt)
            } else {
                Log.warn(exception)
                fetchDownloadInfoWithAuthorizationBlob(guid, callback, true)
            }
        }
    }

    /**
     * Asks the blob provider for a blob and requests with it. A provider failure is reported as
     * UNKNOWN carrying the provider's exception, with no retry.
     */
    internal fun fetchDownloadInfoWithAuthorizationBlob(guid: String, callback: DownloadInfoCallback, canTryToUpdateAuthorizationBlob: Boolean) {
        // With no blob provider, the callback reports an unknown error.
        if (authorizationBlobProvider == null) {
            callback.completion(null, null, DistDownloadInfoNetworkGateway.Error.UNKNOWN)
            return
        }
        authorizationBlobProvider?.let {
            it.authorizationBlob { authorizationBlob, exception ->
                if (authorizationBlob != null) {
                    fetchDownloadInfoWithAuthorizationBlob(guid, authorizationBlob, callback, canTryToUpdateAuthorizationBlob)
                } else {
                    Log.warn(exception)
                    callback.completion(null, exception, DistDownloadInfoNetworkGateway.Error.UNKNOWN)
                }
            }
        }
    }

    private fun fetchDownloadInfoWithJwt(guid: String, jwt: String, callback: DownloadInfoCallback, canTryToUpdateJwt: Boolean) {
        val deferred = downloadInfoGateway.downloadInfoWithJwt(guid, jwt)
        deferred.successUi { callback.completion(it, null, null) }
        // Example: a JWT request fails with canTryToUpdateJwt true, so a new JWT is obtained and
        // sent with the flag false. If that also fails, the callback gets the gateway error and
        // its exception.
        deferred.failUi { error ->
            // Retry once with a freshly provided JWT
            if (canTryToUpdateJwt) {
                fetchDownloadInfoWithJwt(guid, callback, false)
            } else {
                callback.completion(null, error.exception, error)
            }
        }
    }

    private fun fetchDownloadInfoWithAuthorizationBlob(guid: String, blob: String, callback: DownloadInfoCallback, canTryToUpdateAuthorizationBlob: Boolean) {
        val deferred = downloadInfoGateway.downloadInfoWithAuthorizationBlob(guid, blob)
        deferred.successUi { callback.completion(it, null, null) }
        // This is the same single retry as on the JWT path, but a second failure here is never
        // redirected to the JWT path.
        deferred.failUi { error ->
            // Retry once with a freshly provided authorization blob
            if (canTryToUpdateAuthorizationBlob) {
                fetchDownloadInfoWithAuthorizationBlob(guid, callback, false)
            } else {
                callback.completion(null, error.exception, error)
            }
        }
    }

}
