package fi.hs.android.article.delegate

import com.fenravo.android.runInUi
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.safe.web.SafeWebView
import fi.hs.android.safe.web.SafeWebViewClient
import info.ljungqvist.yaol.SelfReference

/**
 * The login client of the paywall under an article. When a login made in it completes, the paywall
 * page is loaded again for the new session (an entitled reader then gets the whole article, which
 * replaces this part).
 */
fun SelfReference<SafeWebViewClient>.PaywallIndicatorWebViewClient(
    componentProvider: ComponentProvider,
    safeManager: SafeManager,
    safeUrlProvider: SafeUrlProvider,
    webView: SafeWebView,
    paywall: SafeViewType.Paywall?,
): SafeWebViewClient = SafeWebViewClient(
    componentProvider,
    safeManager,
    safeUrlProvider,
    webView,
    fromPaywallIndicatorViewHolder = true,
) {
    runInUi { paywall?.let { self.loadWebView(it) } }
}
