/*
 * Builds and queues requests that fetch download info for one issue, and exposes the outcome as a
 * Kovenant promise. The three public methods differ only in the credential they hand to request,
 * which shapes the call by urlType. With EDITIONS it sends a GET to a per-issue JSON path; any
 * other type POSTs a form body. downloadInfo then attaches a DownloadInfoListener holding the
 * deferred, queues the download and returns the promise for that listener to settle.
 */
package fi.selbenix.editions.internal.entitlements

import android.net.Uri
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.appconfig.EditionsDownloadInfoUrlType
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import java.nio.charset.Charset
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

internal class DistDownloadInfoNetworkGateway(
    private val url: URL,
    private val urlType: EditionsDownloadInfoUrlType,
    private val appdataNetworking: IAppdataNetworking,
    private val iapTokenProvider: (() -> String?)?,
    private val variants: Array<String>
) {
    /**
     * The exception is stored on the enum constant itself, so exception(e) attaches a cause and
     * returns the same constant for rejecting a promise. DistDownloadInfoProvider reads it back as
     * error.exception, and a constant keeps only its most recently attached exception.
     */
    enum class Error {
        NETWORK,
        ENTITLEMENTS_EXPIRED,
        NO_ENTITLEMENTS,
        ENTITLEMENTS_INVALID,
        UNKNOWN;

        lateinit var exception: Exception

        fun exception(e: Exception): Error {
            exception = e
            return this
        }

    }

    fun downloadInfoForFreeIssue(guid: String): Promise<DistDownloadInfo, Error> {
        val request = request(guid = guid)
        return downloadInfo(request)
    }

    fun downloadInfoWithJwt(guid: String, jwt: String): Promise<DistDownloadInfo, Error> {
        val request = request(guid, jwt = jwt)
        return downloadInfo(request)
    }

    fun downloadInfoWithAuthorizationBlob(guid: String, blob: String): Promise<DistDownloadInfo, Error> {
        val request = request(guid, blob = blob)
        return downloadInfo(request)
    }

    private fun request(guid: String, jwt: String? = null, blob: String? = null): URLDownload {

        // Variants are joined with commas, for example ["pdf", "html"] becomes "pdf,html"; an
        // empty array gives an empty string.
        var acceptedVariants = ""

        for (variant in variants) {
            if (acceptedVariants.isNotEmpty()) {
                acceptedVariants += ","
            }
            acceptedVariants += variant
        }

        // Android Uri.encode returns null for null input. An absent blob, JWT or IAP token
        // therefore stays null, and its field is left out of the POST body below.
        val encodedGuid = Uri.encode(guid)
        val encodedAcceptedVariants = Uri.encode(acceptedVariants)
        val encodedBlob = Uri.encode(blob)
        val encodedJwt = Uri.encode(jwt)
        val encodedIapToken = Uri.encode(iapTokenProvider?.invoke())

        // This branch sends only the JWT, as a bearer header; the blob and IAP token are not sent.
        // appendPath and appendQueryParameter do their own encoding, so the raw guid and variant
        // list are passed here.
        if (urlType == EditionsDownloadInfoUrlType.EDITIONS) {
            val url = URL(Uri.parse(this.url.toString())
                .buildUpon()
                .appendPath("$guid.json")
                .appendQueryParameter("accepted_variants", acceptedVariants)
                .build()
                .toString()
            )

            return appdataNetworking.downloadToMemory(url).apply {
                jwt?.let {
                    setRequestHeader("Authorization", "Bearer $jwt")
                }
            }
        } else {
            return appdataNetworking.downloadToMemory(url).apply {
                setRequestHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                setRequestMethod(URLDownload.RequestMethod.POST)
                setBytesToUpload(
                    buildString {
                        append("issue_guid=")
                        append(encodedGuid)
                        append("&")
                        append("accepted_variants=")
                        append(encodedAcceptedVariants)

                        // A blob takes precedence over a JWT when both are given, though each
                        // public method passes only one of them.
                        if (encodedBlob != null) {
                            append("&")
                            append("blob=")
                            append(encodedBlob)
                        } else if (encodedJwt != null) {
                            append("&")
                            append("jwt=")
                            append(encodedJwt)
                        }

                        if (encodedIapToken != null) {
                            append("&")
                            append("iapverify=")
                            append(encodedIapToken)
                        }

                    }.toByteArray(Charset.forName("UTF-8"))
                )
            }
        }
    }

    private fun downloadInfo(request: URLDownload): Promise<DistDownloadInfo, Error> {
        val deferred = deferred<DistDownloadInfo, Error>()
        request.setListener(DownloadInfoListener(deferred))
        appdataNetworking.queueDownload(request, true)
        return deferred.promise
    }
}
