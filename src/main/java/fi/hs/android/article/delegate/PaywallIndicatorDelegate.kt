/*
 * Shows an article's paywall in a SafeWebView inside a list item's frame. Each Data creates its
 * web view and client on first request and keeps them, so later binds move the same view into the
 * new frame instead of building another. Recycling the item, or binding it again, detaches the
 * view and points its base context at the application context. A registered reload trigger blanks
 * the page and loads the paywall again, but only once a web view exists.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.widget.FrameLayout

import androidx.annotation.Keep

import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.findAnyChild
import com.fenravo.android.extensions.removeFromParent

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticlePaywallBinding
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.Visibility
import fi.hs.android.safe.web.SafeWebView
import fi.hs.android.safe.web.SafeWebViewClient

import info.ljungqvist.yaol.selfReference
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class PaywallIndicatorDelegate(
    private val analytics: Analytics,
    private val componentProvider: ComponentProvider,
    private val safeManager: SafeManager,
    private val safeUrlProvider: SafeUrlProvider,
    wrapper: Wrapper
) : ArticleDelegate<PaywallIndicatorDelegate.Data, ArticlePaywallBinding>(
    ArticlePaywallBinding::inflate,
    wrapper
) {

    fun data(article: Article, reloadTrigger: ArticleReloadTrigger) = Data(article, reloadTrigger)

    override fun onBindData(
        binding: ArticlePaywallBinding,
        data: Data
    ) {
        // Removes any SafeWebView left in this frame from an earlier bind before another is added.
        reset(binding)
        data.webView(analytics, componentProvider, safeManager, safeUrlProvider, binding.context)
            .also { webView ->
                webView.removeFromParent()
                binding.frame.addView(webView)
                webView.requestLayout()
            }
    }

    /**
     * Detaches the web view so the recycled holder does not keep it while the Data keeps it for
     * later binds.
     */
    override fun onViewRecycled(binding: ArticlePaywallBinding) {
        reset(binding)
        super.onViewRecycled(binding)
    }

    fun reset(binding: ArticlePaywallBinding) {
        binding.frame.findAnyChild { it is SafeWebView }?.let { webView ->
            (webView as SafeWebView).reset()
        }
    }

    /**
     * Points the view at the application context while it is detached, in place of the binding's
     * context.
     */
    fun SafeWebView.reset() {
        removeFromParent()
        setBaseContext(context.applicationContext)
    }

    class Data(override val article: Article, reloadTrigger: ArticleReloadTrigger) :
        ArticleDelegate.ArticleData,
        Visibility by Visibility.create(true) {

        /**
         * Null until webView() first runs; the reload listener does nothing while it is null.
         */
        private var webViewAndClient: WebViewAndClient? = null
        /**
         * Kept in a field so the registration returned by register stays referenced as long as
         * this Data does.
         */
        @Suppress("unused")
        @Keep
        private val triggerListener = reloadTrigger.register {
            webViewAndClient?.run {
                logger.debug { "Reloading paywall" }
                // Blanks the old page first, so a null paywall leaves the view empty rather than
                // showing stale content.
                webView.loadUrl("about:blank")
                paywall(article)?.also { webViewClient.loadWebView(it) }
            }
        }

        /**
         * For example, id "123" with a paidType gives Paywall(paidType, 123), while id "abc", a
         * null paidType or showPaywall false gives null.
         */
        fun paywall(article: Article): SafeViewType.Paywall? {
            if (article.showPaywall && !article.id.isNullOrEmpty()) {
                return article.paidType?.let {
                    article.id.toLongOrNull()?.let { id ->
                        SafeViewType.Paywall(it, articleId = id)
                    }
                }
            }

            return null
        }

        /**
         * Hashing uses the article alone; equals is not overridden, so equality stays by identity.
         */
        override fun hashCode() = article.hashCode()

        /**
         * Synchronized so two callers cannot each create a web view and overwrite the other's
         * cached pair.
         */
        @Synchronized
        fun webView(
            analytics: Analytics,
            componentProvider: ComponentProvider,
            safeManager: SafeManager,
            safeUrlProvider: SafeUrlProvider,
            context: Context
        ): SafeWebView {
            // A cached view is reused and its base context is set to the caller's context.
            var webView = webViewAndClient?.run {
                webView.apply { setBaseContext(context) }
            }

            if (webView == null) {
                val newWebView = SafeWebView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    setup(analytics, article.id)
                }

                val paywall = paywall(article)
                val webViewClient: SafeWebViewClient = selfReference {
                    PaywallIndicatorWebViewClient(
                        componentProvider,
                        safeManager,
                        safeUrlProvider,
                        newWebView,
                        paywall
                    )
                }
                newWebView.webViewClient = webViewClient
                // With no paywall the client loads nothing and the view stays empty.
                paywall?.let { webViewClient.loadWebView(it) }

                webViewAndClient =
                    WebViewAndClient(
                        newWebView,
                        webViewClient
                    )
                webView = newWebView
            }

            return webView
        }

        /**
         * Pairs the view with its client so a reload reaches both.
         */
        data class WebViewAndClient(
            val webView: SafeWebView,
            val webViewClient: SafeWebViewClient
        )
    }
}
