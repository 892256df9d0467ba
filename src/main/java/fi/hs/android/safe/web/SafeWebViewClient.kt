/*
 * Runs a login web view: it detects the login channel from URLs as pages start, turns main-frame
 * load errors into either an activity finish or a retry/cancel dialog, and when a page finishes it
 * shows or hides the view and reads a token from the success URL to log in through the manager.
 * loadWebView records the view type and posts to the provider's URL, and RetryLoadListener calls
 * it again with that recorded type. hasError is cleared at each page start and read at page
 * finish, so a load that failed keeps the view hidden. Because tokenCaptured is never cleared,
 * each client instance logs in at most once.
 */
package fi.hs.android.safe.web

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.fenravo.android.FenravoApplication
import com.fenravo.android.cookie.cookieManager
import com.fenravo.android.cookie.setAcceptThirdPartyCookies
import com.fenravo.android.extensions.activity
import com.fenravo.android.extensions.logd
import com.fenravo.android.extensions.isAttachedToActivityAndViewIsCreated
import com.fenravo.android.extensions.lifecycleActivity

import fi.hs.android.common.api.auth.LoginChannel
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.config.endpoints
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.WebViewClientWithProgress
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.setNegativeButtonSnap
import fi.hs.android.common.ui.dialog.setPositiveButtonSnap
import fi.hs.android.common.ui.dialog.snapShow

class SafeWebViewClient(
    componentProvider: ComponentProvider,
    val safeManager: SafeManager,
    private val safeUrlProvider: SafeUrlProvider,
    private val safeWebView: SafeWebView,
    private val safeFragment: SafeFragment? = null,
    private val fromPaywallIndicatorViewHolder: Boolean = false,
    private val onCompletedListener: () -> Unit
) : WebViewClientWithProgress(
    componentProvider,
    safeWebView,
    WebViewClientWithProgress.ProgressType.PROGRESS_BAR
) {

    init {
        // Set during construction so the view accepts third-party cookies before any page is
        // loaded.
        cookieManager.setAcceptThirdPartyCookies(safeWebView)
    }

    /**
     * Holds the last channel seen in a started URL; it is passed along with the token to login.
     */
    private var loginChannel = LoginChannel.UNKNOWN
    private var tokenCaptured: Boolean = false

    /**
     * Public so RetryLoadListener can read it; loadWebView updates it.
     */
    var viewType: SafeViewType = SafeViewType.DirectLogin
    private var hasError: Boolean = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Cleared before super so that each new load can raise its own error dialog.
        hasError = false
        super.onPageStarted(view, url, favicon)

        // Order matters because both external paths also contain "/kirjaudu": a URL with
        // "/google/kirjaudu-ulkoinen" resolves to GOOGLE, never SINGLE_SIGN_ON.
        val channel = when {
            "/facebook/kirjaudu-ulkoinen" in url -> LoginChannel.FACEBOOK
            "/google/kirjaudu-ulkoinen" in url -> LoginChannel.GOOGLE
            "/kirjaudu" in url -> LoginChannel.SINGLE_SIGN_ON
            else -> null
        }
        // URLs that match nothing leave the previously detected channel in place, so later
        // redirect pages do not reset it to UNKNOWN.
        channel?.apply {
            loginChannel = this
            logd(logger) { "Login channel detected" }
        }
    }

    /**
     * This overload takes the WebResourceError variant, which exists from API level M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        logger.debug { "onReceivedError: ${error.errorCode} ${error.description} (${request.url.path})" }
        // Sub-resource failures are ignored; main-frame errors of both overloads funnel into
        // onReceivedError(Int).
        if (!request.isForMainFrame) return
        onReceivedError(error.errorCode)
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        logger.debug { "onReceivedError: $errorCode $description (${Uri.parse(failingUrl).path})" }
        onReceivedError(errorCode)
    }

    /**
     * Shared end point of both overloads; only this method sets hasError.
     */
    fun onReceivedError(errorCode: Int) {
        // Only the first error per page load is handled, so repeated main-frame errors raise one
        // dialog at most.
        if (hasError) return
        hasError = true
        // The view stays hidden until a later load finishes without an error (see onPageFinished).
        safeWebView.isGone = true
        // Apart from hiding the view, nothing happens when safeFragment is null or detached, or
        // when its view is not created.
        safeFragment?.takeIf { it.isAttachedToActivityAndViewIsCreated }?.lifecycleActivity?.apply {
            when (errorCode) {
                // A connection failure closes the activity with no retry; every other code shows a
                // dialog where OK means retry and Cancel means finish.
                WebViewClient.ERROR_CONNECT -> finish()
                else -> alertDialogBuilder {
                    // The label is needed because `this` inside apply is the activity, not the
                    // client.
                    setPositiveButtonSnap(android.R.string.ok, RetryLoadListener(this@SafeWebViewClient))
                    setNegativeButtonSnap(android.R.string.cancel, FinishActivityListener(this@apply))
                }.snapShow()
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        val safe = view.context.endpoints.safe
        // Without a fragment activity, both the visibility and token steps run only when the
        // client was created from the paywall indicator holder.
        if (safeFragment?.lifecycleActivity == null && !fromPaywallIndicatorViewHolder) return
        // Pages with a data:text/html URL keep the view hidden; any other page is shown only if
        // this load raised no error.
        when {
            "data:text/html" in url -> safeWebView.isGone = true
            !hasError -> safeWebView.isVisible = true
        }
        // This is checked on every finished page whose URL has the success segment, until a token
        // has been captured.
        if (!tokenCaptured && safe.responseMatchers.loginSuccessPathSegment in url) {
            // If the token parameter is missing, the chain yields null and the completion listener
            // fires with no login; if it is present, apply returns the token, so the listener runs
            // only from login's callback.
            Uri.parse(url)
                ?.getQueryParameter(safe.responseMatchers.tokenQueryParameter)
                ?.apply {
                    // Stays null if any link in the chain is missing, and login still goes ahead
                    // with a null purchase token.
                    val activePurchaseToken =
                        (view.activity?.application as? FenravoApplication)?.inAppPurchaseManager?.currentlyActivePurchaseToken
                    safeManager.login(
                        token = this,
                        channel = loginChannel,
                        purchaseToken = activePurchaseToken
                    ) { onCompletedListener() }
                    // Set right after calling login rather than in its callback, so a second
                    // success page before login completes does not log in twice.
                    tokenCaptured = true
                } ?: onCompletedListener()
        }
    }

    fun loadWebView(viewType: SafeViewType) {
        // Kept so that RetryLoadListener repeats the same kind of load.
        this.viewType = viewType
        val safeUrl = safeUrlProvider.getSafeUrl(viewType)
        safeWebView.doPost(safeManager, safeUrl)
    }
}
