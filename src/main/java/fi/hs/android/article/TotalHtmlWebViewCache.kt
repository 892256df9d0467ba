/*
 * Keeps article web views in a cache keyed by article id, building the phone or tablet variant on
 * demand. When a view is detached, its error views are cleared. The fragment lookup returns null
 * if the fragment has no context or the article has no external URL. Otherwise it asks the base
 * cache for that id and supplies the URL lazily, with cookie consent added.
 */
package fi.hs.android.article

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.fenravo.android.WebViewCache
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.ui.SnapWebView

internal class TotalHtmlWebViewCache(private val urlUtils: UrlUtils) : WebViewCache<WebView>() {

    fun get(owner: Fragment, article: Article): WebView? {
        val context = owner.context ?: return null
        val externalUrl = article.externalUrl ?: return null

        return get(context, owner, article.id) { urlUtils.addCookieConsent(externalUrl) }
    }

    // Phone and tablet layouts use different web view implementations
    override fun createWebView(context: Context): WebView = getDeviceType(context).let(
        { TotalHtmlWebViewPhone(context) },
        { TotalHtmlWebViewTablet(context) }
    ).apply {
        val webView = this as SnapWebView

        webView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        webView.isFocusableInTouchMode = true
        // The setFocusable overload that takes View.FOCUSABLE exists only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setFocusable(View.FOCUSABLE)
        }
    }

    override fun onDetach(webView: WebView) {
        super.onDetach(webView)

        // This cast holds for both variants built in createWebView, since each implements
        // TotalHtmlWebView.
        val view = webView as TotalHtmlWebView
        view.setErrorView(null)
        view.setOfflineErrorView(null)
    }
}
