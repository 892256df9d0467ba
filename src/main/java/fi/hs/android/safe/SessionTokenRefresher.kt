/*
 * Asks the backend to refresh or discard a session, sending the refresh token in a request header.
 * Both calls run asynchronously through the enqueue helper. refresh turns each outcome into a
 * Result for the caller's callback, and discard ignores the outcome.
 */
package fi.hs.android.safe

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.config.Endpoints
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.enqueue
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.safe.model.SessionTokenResponse
import okhttp3.OkHttpClient
import okhttp3.Request

class SessionTokenRefresher(
        moshi: Moshi,
        private val urlUtils: UrlUtils,
        private val httpClient: OkHttpClient
) {
    /**
     * Built once per instance and reused for every refresh response.
     */
    private val sessionTokenResponseAdapter: JsonAdapter<SessionTokenResponse> =
            moshi.adapter(SessionTokenResponse::class.java)

    /**
     * Ok carries the new tokens, RetryLater means the session may still be valid, and LogOut means
     * the caller should drop it.
     */
    sealed class Result {
        data class Ok(val response: SessionTokenResponse) : Result()
        object RetryLater : Result()
        object LogOut : Result()
    }

    private fun request(refreshToken: String, function: Endpoints.() -> String) = Request.Builder()
            .finalUrl(urlUtils.getUrl { function() })
            .header("x-sndp-refresh", refreshToken)
            .build()

    fun refresh(refreshToken: String, callback: (Result) -> Unit) {
        httpClient.newCall(request(refreshToken, Endpoints::refreshUrl))
                .enqueue { result ->
                    callback(
                            when (result) {
                                is Network.Result.FailedRequest -> Result.RetryLater
                                is Network.Result.Response.Failure -> {
                                    // Only status 400 logs out; any other failure status, such as
                                    // 500, is treated as temporary.
                                    if (result.response.code == 400) Result.LogOut else Result.RetryLater
                                }
                                is Network.Result.Response.Success -> {
                                    // A success without a body, or a body that parses to null,
                                    // yields LogOut rather than RetryLater.
                                    result.response.body?.source()
                                            ?.let(sessionTokenResponseAdapter::fromJson)
                                            ?.let(Result::Ok) ?: Result.LogOut
                                }
                            }
                    )
                }
    }

    /**
     * Fire-and-forget: the empty callback drops both network errors and responses, so the caller
     * gets no confirmation.
     */
    fun discard(refreshToken: String) {
        httpClient.newCall(request(refreshToken, Endpoints::discardUrl))
                .enqueue { }
    }
}
