/*
 * Keeps the user's session by exchanging a persisted refresh token for short-lived session tokens.
 * token() hands out the session token while it is unexpired and otherwise starts a refresh.
 * Requests that arrive during a refresh are queued in refreshCall and all answered by
 * tokenRefreshResultHandler. The tokenRefresher instance is the lock guarding that queue, the
 * tokens and the expiry. Login stores a refresh token and forces a refresh, optionally linking a
 * purchase, while logout clears the tokens, cookies and social sign-ins.
 */
package fi.hs.android.safe

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.fenravo.android.pass
import com.fenravo.android.cookie.cookieManager
import com.fenravo.android.cookie.removeAllCookies
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.LoginChannel
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.common.UserAgentInterceptor
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.WebViewDialogConfiguration
import fi.hs.android.safe.model.SessionTokenEmbeddedResponse
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import okhttp3.OkHttpClient

internal class SafeManagerImpl(
    private val internalSafe: InternalSafe,
    preferenceFactory: ObservablePreferenceFactory,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val moshi: Moshi,
    private val urlUtils: UrlUtils,
    private val context: Context,
    private val analytics: Analytics
) : SafeManager {

    /**
     * Built once on first use and shared by the refresher and the subscription handler, so every
     * request of both carries the user agent.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)
            .build()
    }

    // Callbacks waiting for the refresh that is currently in flight, null when no refresh is running.
    private var refreshCall: List<(String?) -> Unit>? = null

    private val sessionTokenObservable = internalSafe.sessionTokenObservable

    /**
     * Delegates to InternalSafe's observable, so each assignment here updates that shared object
     * rather than a local field.
     */
    private var sessionToken by sessionTokenObservable

    /**
     * Not persisted and starts at now. The first token() call after the process starts therefore
     * always refreshes.
     */
    private var sessionTokenExpires: Timestamp.RelativeTime = Timestamp.RelativeTime.now()

    /**
     * Persisted in the preferences, so it survives restarts even though the session token expiry
     * does not.
     */
    private var refreshToken: String? by preferenceFactory.stringOptPreference("refreshToken")

    private val tokenRefresher: SessionTokenRefresher by lazy { SessionTokenRefresher(moshi, urlUtils, httpClient) }

    private val subscriptionHandler: SubscriptionHandler by lazy {
        SubscriptionHandler(context.getString(R.string.brand_short_identifier), moshi, urlUtils, httpClient)
    }

    // The login channel is stored by its enum name.
    private var loginChannel: LoginChannel by preferenceFactory.stringPreference("loginChannel") { LoginChannel.UNKNOWN.name }
        .twoWayMap({ LoginChannel.valueOf(it) }, { _, value -> value.name })

    /**
     * A RetryLater result leaves the stored tokens as they are, but still falls through to answer
     * the queued callbacks.
     */
    private val tokenRefreshResultHandler: (SessionTokenRefresher.Result) -> Unit = { result ->
        when (result) {
            is SessionTokenRefresher.Result.RetryLater -> pass
            is SessionTokenRefresher.Result.LogOut -> logout()
            is SessionTokenRefresher.Result.Ok ->
                if (result.response.sessionToken.isEmpty() && result.response.refreshToken.isEmpty()) {
                    // At this point refreshCall is still set and the callback is null, so
                    // refreshToken takes its else branch. It starts another refresh with the
                    // stored refresh token and adds no callback.
                    refreshToken(null)
                } else {
                    // Stored on every Ok result, because the response may carry a different
                    // refresh token than the one that was sent.
                    refreshToken = result.response.refreshToken

                    val token = internalSafe.createSessionToken(result.response.sessionToken)
                    sessionToken = token
                    // Expiry is now plus expiresIn minus REFRESH_MARGIN. With expiresIn 300s the
                    // token counts as expired after 290s. A null token or payload gives now minus
                    // 10s, so the next token() call refreshes.
                    sessionTokenExpires =
                        (Timestamp.RelativeTime.now().plus(token?.payload?.expiresIn ?: 0.seconds) as Timestamp.RelativeTime)
                            .minus(REFRESH_MARGIN)
                }
        }

        // Regardless of the result of a refresh, notify all registered callbacks.

        synchronized(tokenRefresher) {
            // Takes the same lock as refreshToken, so a callback cannot be added between this
            // answer and the reset. Ok results pass the response's raw session token string, and
            // all other results pass null.
            refreshCall?.forEach {
                when (result) {
                    is SessionTokenRefresher.Result.Ok -> it(result.response.sessionToken)
                    else -> it(null)
                }
            }
            refreshCall = null
        }
    }

    /**
     * Coalesces refreshes. A callback that arrives while a refresh is running is only appended to
     * the queue. A null callback always takes the else branch, so it can start a second refresh
     * even while one is in flight.
     */
    override fun refreshToken(callback: ((String?) -> Unit)?) {
        // Invoked whenever we need to refresh the SessionToken.
        synchronized(tokenRefresher) {
            val calls = refreshCall
            if (calls != null && callback != null) {
                // A refresh attempt is already in flight
                refreshCall = calls + callback
            } else {
                // Check if any RefreshToken exists at all
                val token = refreshToken
                if (token != null) {
                    // Add the callback to a dedicated list.
                    callback?.also { refreshCall = listOf(it) }
                    // Since this callback has already been added to a list above
                    // we do not pass it along to the refresher, just the RefreshToken.
                    tokenRefresher.refresh(token, tokenRefreshResultHandler)
                } else {
                    // No RefreshToken is available, there is no way we can return a SessionToken.
                    callback?.invoke(null)
                }
            }
        }
    }

    /**
     * Fetches a usable token first and hands it on as is, so it can be null when no refresh token
     * exists.
     */
    override fun attachInAppSubscriptionToUser(
        purchaseToken: String,
        callback: (Boolean, String?) -> Unit
    ) {
        token {
            subscriptionHandler.attachSubscription(
                refreshToken = refreshToken,
                accessToken = it,
                isDebug = internalSafe.isLoggedIn,
                purchaseToken = purchaseToken,
                callback = { result -> handleInAppSubscriptionResult(result, callback) }
            )
        }
    }

    override fun finalizeInAppSubscriptionPurchase(
        purchaseToken: String,
        callback: (Boolean, String?) -> Unit
    ) {
        token {
            subscriptionHandler.finalizeSubscriptionPurchase(
                isDebug = internalSafe.isLoggedIn,
                purchaseToken = purchaseToken,
                refreshToken = refreshToken,
                accessToken = it,
                callback = { result -> handleInAppSubscriptionResult(result, callback) }
            )
        }
    }

    override fun inAppPurchaseFlowFinished() {
        // Setting the observable to true signals whoever observes InternalSafe that the purchase
        // flow ended.
        internalSafe.iapPurchaseCompletedObservable.value = true
    }

    /**
     * On success the returned tokens are stored and queued token callbacks are answered before the
     * caller learns of the success.
     */
    fun handleInAppSubscriptionResult(
        result: SubscriptionHandler.Result,
        callback: (Boolean, String?) -> Unit
    ) {
        when (result) {
            is SubscriptionHandler.Result.Success -> {
                // The response carries fresh tokens, store them like a token refresh result.
                tokenRefreshResultHandler((result.response as SessionTokenEmbeddedResponse).toSessionTokenRefresherResult())
                callback(true, null)
            }
            is SubscriptionHandler.Result.Fail -> {
                callback(false, result.errorMessage)
            }
        }
    }

    /**
     * For example, an expired token or forceRefresh = true both defer to refreshToken. Holding the
     * lock here also keeps the expiry check and the queueing atomic with respect to a finishing
     * refresh.
     */
    override fun token(forceRefresh: Boolean, callback: (String?) -> Unit) {
        synchronized(tokenRefresher) {
            if (sessionTokenExpires.inFuture && !forceRefresh) {
                // If the current SessionToken is still valid just return the token itself.
                callback(sessionToken?.jwtToken)
            } else {
                // Otherwise defer execution.
                refreshToken(callback)
            }
        }
    }

    override fun login(refreshToken: String, channel: LoginChannel, purchaseToken: String?, callback: (Boolean) -> Unit) {
        // Must be stored before the forced refresh below, because refreshToken reads this value to
        // start the exchange.
        this.refreshToken = refreshToken
        token(true) {
            // Success is judged from InternalSafe's state after the refresh, not from the token
            // value passed to this callback.
            if (internalSafe.isLoggedIn) {
                // The channel is recorded only on a successful login, so logout can report it
                // later.
                loginChannel = channel
                sendLoginAnalyticsEvent(analytics, "login", channel)
                val loginCallback = { callback(true) }
                if (purchaseToken == null) {
                    loginCallback()
                } else {
                    // Link a subscription bought before logging in to the account.
                    attachInAppSubscriptionToUser(purchaseToken, LinkSubscriptionCallback(analytics, loginCallback))
                }
            } else {
                logger.error { "Login failed" }
                callback(false)
            }
        }
    }

    override fun logout() {
        with(context) {
            synchronized(tokenRefresher) {
                // The old refresh token is handed to the refresher before it is cleared here.
                refreshToken?.also {
                    tokenRefresher.discard(it)
                }
                refreshToken = null
                cookieManager.removeAllCookies()
                sessionToken = null
                // Resetting the expiry to now makes the next token() call refresh, and with no
                // refresh token it answers null.
                sessionTokenExpires = Timestamp.RelativeTime.now()
                // Also signs out of Google and Facebook, so the next social login asks the user
                // again.
                GoogleSignIn.getClient(
                    this,
                    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                ).signOut()
                LoginManager.getInstance().logOut()
                // The event uses the recorded channel before it is reset to UNKNOWN.
                sendLoginAnalyticsEvent(analytics, "logout", loginChannel)
                loginChannel = LoginChannel.UNKNOWN
            }
        }
    }

    /**
     * A dialog holding a web view of the configuration's page. The page posts its messages to
     * "Android.postMessage"; a message the configuration handles (true) closes the dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun createWebViewDialog(context: Context, configuration: WebViewDialogConfiguration, callback: (Dialog) -> Unit) {
        val dialog = Dialog(context)
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(message: String) {
                // JavaScript interface calls arrive off the main thread, so the handling and the
                // dismiss are posted to the web view's thread.
                webView.post { if (configuration.postMessage(webView, message)) dialog.dismiss() }
            }
        }, "Android")
        dialog.setContentView(webView)
        webView.loadUrl(configuration.url.value)
        // The dialog is not shown here. Showing it is left to the callback.
        callback(dialog)
    }
}
