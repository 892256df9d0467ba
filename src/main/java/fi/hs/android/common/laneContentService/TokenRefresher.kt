/*
 * Supplies a cached token and fetches a new one from the network when none is stored or the stored
 * one has expired. The token and its expiry are persisted as two preferences joined into one
 * observable, and logging out clears them. Callers who ask while a request is in flight are queued
 * and answered together on the UI thread when the response arrives. Both the request path and the
 * response path lock this instance, so the queue and the token change together.
 */
package fi.hs.android.common.laneContentService

import android.content.Context
import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.runInUi
import com.fenravo.android.time.Timestamp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.async
import fi.hs.android.common.api.network.finalUrl
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.data
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import okhttp3.Request

@Suppress("SpellCheckingInspection")
class TokenRefresher(
    moshi: Moshi,
    private val network: Network,
    safe: Safe,
    private val urlUtils: UrlUtils,
    context: Context
) {
    private val responseAdapter: JsonAdapter<RichieTokenResponse> = moshi.adapter(RichieTokenResponse::class.java)
    /**
     * Reading rebuilds a response whose duration is the remaining time until the stored expiry;
     * the constructor adds that back to now. Example: an expiry 120 s ahead gives tokenDuration
     * 120, so expires is again about 120 s ahead. An expiry in the past gives a negative duration
     * and an expired token. Writing null stores null in both preferences.
     */
    private val tokenObservable: MutableObservable<RichieTokenResponse?> =
        ObservablePreferenceFactory.create(context, "TokenRefresher").let { factory ->
            factory.stringOptPreference("token")
                .twoWayJoin(
                    factory.timestampOptPreference("expires"),
                    transform = { (richieToken, expires) ->
                        if (richieToken != null && expires != null) {
                            RichieTokenResponse(richieToken, (expires - Timestamp.AbsoluteTime.now()).inSeconds)
                        } else {
                            null
                        }
                    },
                    modifier =  { _, token ->
                        data(token?.richieToken, token?.expires)
                    }
                )
        }
    var token: RichieTokenResponse? by tokenObservable
    /**
     * Only a change to logged-out clears the token; logging in leaves it untouched.
     */
    private val logoutSubscription: Subscription = safe.isLoggedInObservable.onChange {
        if (!it) token = null
    }

    fun responseHandler(result: Network.Result) {
        synchronized(this) {
            // A failed request, an error response, a missing body or a parse error all produce
            // null, which both clears the stored token and is passed to the waiting callbacks.
            val newToken = when(result) {
                is Network.Result.FailedRequest, is Network.Result.Response.Failure -> null
                is Network.Result.Response.Success -> result.response.body?.source()?.let {
                    try { responseAdapter.fromJson(it) } catch (e: Exception) { null }
                }
            }
            token = newToken
            // Deliver the new token to every queued caller on the UI thread
            calls?.let { oldCalls ->
                runInUi { oldCalls.forEach { it(newToken?.richieToken) } }
            }
            // Resetting the queue lets the next token() call check the cache or start a new
            // request.
            calls = null
        }
    }

    private var calls: List<(String?)->Unit>? = null
    /**
     * A valid cached token is passed to the callback at once, on the caller's thread and while the
     * lock is held. Otherwise the callback waits for the network result on the UI thread.
     */
    fun token(callback: (String?)->Unit) {
        synchronized(this) {
            if (this.calls == null) {
                token?.takeUnless { it.expires.inPast }?.let { callback(it.richieToken) } ?: run {
                    // A non-null queue marks a request as in flight; it is set before the request
                    // starts.
                    this.calls = listOf(callback)
                    val request = Request.Builder()
                        .finalUrl(urlUtils.getUrl { richieTokenUrl })
                        .build()
                    request.async(network, ::responseHandler)
                }
            } else {
                // While a request is in flight, later callers are only appended, so no second
                // request starts.
                this.calls = this.calls!!+callback
            }
        }
    }
}
