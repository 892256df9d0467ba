/*
 * Sends a JSON body of recommendation requests by POST to a fixed URL and exposes the parsed
 * answer as a Single. recommendations checks for a token and then asks tokenProvider for one. Its
 * callback runs downloadRecommendations, which builds the download and queues it, and
 * processResponse settles the subject when the download completes. The subject is returned at
 * once, before any network work is done, and the outcome reaches it later.
 */
package fi.selbenix.booklibraryui.recommendations

import fi.selbenix.booklibraryui.hasToken
import com.google.gson.Gson
import fi.selbenix.booklibraryui.feed.RecommendationsRequests
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.net.URL
import java.nio.charset.StandardCharsets

class RecommendationsNetworking
(
        private val url: URL,
        private val requiresAuthentication: Boolean,
        private val downloadQueue: IUrlDownloadQueue,
        private val downloadFactory: UrlDownloadFactory,
        private val tokenProvider: TokenProvider,
        private val gson: Gson
) {
    fun recommendations(requests: RecommendationsRequests, etag: String? = null): Single<RecommendationsResult> {
        val single = SingleSubject.create<RecommendationsResult>()

        // When authentication is required and no token exists, this fails without asking
        // tokenProvider for a token.
        if (requiresAuthentication && !tokenProvider.hasToken) {
            single.onError(Exception("requires authentication and has no token"))
            return single
        }

        // The callback may get a null token; when authentication is not required the request still
        // goes out, just without a bearer header.
        tokenProvider.token(TokenProvider.RequestReason.NoToken(), TokenProvider.TokenRequestTrigger.RECOMMENDATIONS) { accessToken ->
            downloadRecommendations(accessToken, requests, etag, single)
        }

        return single
    }

    private fun downloadRecommendations(accessToken: String?, requests: RecommendationsRequests, etag: String?, single: SingleSubject<RecommendationsResult>) {
        if (requiresAuthentication && accessToken == null) {
            single.onError(Exception("requires authentication and did not get token"))
            return
        }
        val urldl = downloadFactory.downloadToMemory(url)
        urldl.setContentType(ContentType.JSON)
        urldl.setRequestMethod(URLDownload.RequestMethod.POST)
        if (accessToken != null) {
            urldl.setBearerToken(accessToken)
        }
        // A stored etag makes the request conditional, so the server can tell whether the content
        // changed.
        if (etag != null) {
            urldl.setRequestHeader("If-None-Match", etag)
        }
        val body = requests.body.toByteArray(StandardCharsets.UTF_8)
        urldl.setBytesToUpload(body)
        urldl.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, cause: Exception?) {
                processResponse(success, single, download)
            }
        })
        downloadQueue.queueDownload(urldl)
    }

    private fun processResponse(success: Boolean, single: SingleSubject<RecommendationsResult>, download: URLDownload) {
        if (!success) {
            single.onError(Exception("network request failed"))
            return
        }
        // A successful download with no response body still ends in an error, not in an empty
        // result.
        val jsonString = download.responseAsUTF8String
        if (jsonString == null) {
            single.onError(Exception("no response"))
            return
        }
        try {
            val response = gson.fromJson(jsonString, RecommendationsResponse::class.java)
            // The result carries the download's etag and the outcome from EtagDownload.result, so
            // the next call can pass the etag back.
            single.onSuccess(RecommendationsResult(response.results, download.etag, result = EtagDownload.result(download, success)))
        } catch (e: Exception) {
            single.onError(e)
        }
    }
}
