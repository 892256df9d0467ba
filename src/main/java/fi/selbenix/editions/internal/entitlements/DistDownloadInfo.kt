package fi.selbenix.editions.internal.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload
import nl.komponents.kovenant.Deferred
import org.json.JSONObject
import java.net.URL

/**
 * Where an issue's package is: {"url": "<package manifest URL>", "variant": "jpg",
 * "key": "...", "iv": "..."} (key and iv only for encrypted packages).
 */
internal class DistDownloadInfo(
    val packageUrl: URL,
    val variant: String?,
    val key: String?,
    val iv: String?
) {
    companion object {
        fun fromJson(json: JSONObject): DistDownloadInfo = DistDownloadInfo(
            URL(json.getString("url")),
            json.optString("variant").ifEmpty { null },
            json.optString("key").ifEmpty { null },
            json.optString("iv").ifEmpty { null }
        )
    }
}

/**
 * Resolves a download info request: 200 with a parsable body gives the info; 401 means the
 * entitlements expired, 403 that there are none, 400 that they are invalid; a failed request is a
 * network error.
 */
internal class DownloadInfoListener(
    private val deferred: Deferred<DistDownloadInfo, DistDownloadInfoNetworkGateway.Error>
) : URLDownload.Listener() {
    override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
        val status = download.httpStatusCode
        if (!success && status == 0) {
            deferred.reject(DistDownloadInfoNetworkGateway.Error.NETWORK.exception(error ?: Exception("Network error")))
            return
        }
        when (status) {
            200 -> try {
                deferred.resolve(DistDownloadInfo.fromJson(JSONObject(download.responseAsUTF8String)))
            } catch (e: Exception) {
                Log.warn(e)
                deferred.reject(DistDownloadInfoNetworkGateway.Error.UNKNOWN.exception(e))
            }
            400 -> deferred.reject(DistDownloadInfoNetworkGateway.Error.ENTITLEMENTS_INVALID.exception(Exception("HTTP $status")))
            401 -> deferred.reject(DistDownloadInfoNetworkGateway.Error.ENTITLEMENTS_EXPIRED.exception(Exception("HTTP $status")))
            403 -> deferred.reject(DistDownloadInfoNetworkGateway.Error.NO_ENTITLEMENTS.exception(Exception("HTTP $status")))
            else -> deferred.reject(DistDownloadInfoNetworkGateway.Error.UNKNOWN.exception(error ?: Exception("HTTP $status")))
        }
    }
}
