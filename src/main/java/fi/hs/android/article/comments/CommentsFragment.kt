/*
 * Shows a comments page in a web view and links it to the app's login and token services. A
 * JavaScript interface named AndroidWebInterface passes the page's requests for login,
 * registration and JWTs to the injected managers. A custom web view client opens links the user
 * taps in a new comments activity. Pages load through load(), which first sets an auth session
 * cookie for logged-in users; it runs on the first loadUrl() call and again each time the login
 * state changes.
 */
package fi.hs.android.article.comments

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import com.fenravo.android.FenravoUtils
import com.fenravo.android.cookie.getCookieManager
import fi.hs.android.article.R
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.WebViewClientWithProgress
import fi.hs.android.common.webview.GenericWebViewFragment
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.onChangeOnMain
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class CommentsFragment : GenericWebViewFragment() {
    /**
     * Held from attach to detach, so login changes stop triggering reloads once the fragment is
     * detached.
     */
    private var loginSubscription: Subscription? = null
    /**
     * Set by load(), so loadUrl() does not reload a page that is already shown.
     */
    private var loadedOnce: Boolean = false
    val safeLoginManager: SafeLoginManager by inject()
    val safeManager: SafeManager by inject()
    val safe: Safe by inject()
    val settings: Settings by inject()

    override fun getLayout(): Int = R.layout.article_comments_fragment

    override fun onAttach(context: Context) {
        // Each change of the login state calls load() again, on the main thread, which reloads the
        // page with the current cookie.
        loginSubscription = safe.isLoggedInObservable.onChangeOnMain { load() }
        super.onAttach(context)
    }

    override fun onDetach() {
        FenravoUtils.close(loginSubscription)
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        webView.addJavascriptInterface(
                CommentsWebInterface( object : CommentsWebInterface.Handler {
                    override fun onLoginRequired() {
                        context?.let { safeLoginManager.openLogin(it, SafeViewType.DirectLogin) }
                    }

                    override fun onRegister() {
                        context?.let { safeLoginManager.openLogin(it, SafeViewType.Registration) }
                    }

                    override fun onJwtRequired(callback: (WebView, jwt: String) -> Unit) {
                        // When no token is available the callback is skipped, so the page gets no
                        // reply.
                        safeManager.token { jwt -> if (jwt != null) callback(webView, jwt) }
                    }

                    override fun onRefreshJwt(callback: (WebView, jwt: String) -> Unit) {
                        safeManager.refreshToken { jwt -> if (jwt != null) callback(webView, jwt) }
                    }
                }),
                "AndroidWebInterface"
        )
        webView.webViewClient = object : WebViewClientWithProgress(get<ComponentProvider>(), webView, WebViewClientWithProgress.ProgressType.PROGRESS_BAR) {
            // Stays false until the first page finishes, so the older overload below lets the
            // initial load go through.
            var mLoaded = false

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Only navigations the user started that are not redirects leave this view: they
                // open in a new comments activity, and returning true stops the load here.
                return if (!request.isRedirect && request.hasGesture()) handleUri(view.context, request.url) else false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // This older overload has no gesture information, so every navigation after the
                // first page has finished is handed off.
                return if (mLoaded) handleUri(view.context, if (url != null) Uri.parse(url) else null) else false
            }

            fun handleUri(context: Context?, uri: Uri?): Boolean {
                if (uri != null && uri.toString() != null) {
                    startActivity(CommentsActivity.createIntent(context!!, settings, uri.toString()))
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                mLoaded = true
            }
        }.apply { progressBar = view?.findViewById<ProgressBar>(R.id.progressBar) }

        return view
    }

    fun load() {
        // The URL comes from the host activity, which must implement
        // GenericWebViewFragment.Parent; with no activity, nothing loads.
        activity?.let { (it as GenericWebViewFragment.Parent).webViewUrl }?.let { url ->
            val profile = safe.userProfile
            if (profile != null) {
                val externalAccountId = profile.accountIdEncoded
                if (externalAccountId != null) {
                    // set the session cookie for the host of the comments page
                    val protocolHostPort = with(Uri.parse(url)) {
                        Uri.Builder().scheme(scheme).authority(host).build().toString()
                    }

                    val cookieManager = getCookieManager()
                    cookieManager.setCookie(
                            protocolHostPort, "is_auth_session=$externalAccountId")
                    // Flushed so that the cookie is stored before the page request below is made.
                    cookieManager.flush()
                }
            }
            webView.loadUrl(url)
            loadedOnce = true
        }
    }

    override fun loadUrl() {
        // Later reloads happen only through the login subscription.
        if (!loadedOnce) {
            load()
        }
    }
}
