package fi.selbenix.booklibraryui

import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single

/**
 * Runs a download with the user's token as a Bearer header: the token is asked from the
 * tokenProvider, the download made by makeDownload gets it and is queued. The Single succeeds
 * with the finished download for any 2xx or 304 answer and fails with UnknownException
 * (carrying the status) otherwise; without a token it fails with NoTokenException.
 */
internal class TokenProviderDownload(
    private val tokenProvider: TokenProvider,
    private val downloadQueue: IUrlDownloadQueue
) {
    class NoTokenException : Exception("No token")

    class UnknownException(val httpStatusCode: Int, cause: Exception? = null) :
        Exception("Download failed with HTTP status $httpStatusCode", cause)

    fun performToSingle(
        makeDownload: () -> URLDownload,
        trigger: TokenProvider.TokenRequestTrigger
    ): Single<URLDownload> = Single.create { emitter ->
        tokenProvider.token(TokenProvider.RequestReason.NoToken(), trigger) { token ->
            if (token == null) {
                emitter.tryOnError(NoTokenException())
                return@token
            }
            val download = makeDownload()
            download.setBearerToken(token)
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                    val status = download.httpStatusCode
                    if (success && (status in 200..299 || status == 304)) {
                        emitter.onSuccess(download)
                    } else {
                        emitter.tryOnError(UnknownException(status, error))
                    }
                }
            })
            emitter.setCancellable { download.cancel() }
            downloadQueue.queueDownload(download)
        }
    }
}
