/*
 * Shows an embedded iframe in an article row through a web view that is kept in the row's Data
 * item and reused across binds. On first use, Data creates the web view and loads the iframe
 * source with cookie consent added to the URL. On later calls it returns the same instance with
 * its base context switched to the caller's. onBindData first clears whatever web view the frame
 * still holds, then attaches the one from Data together with the row's error view. reset and
 * onViewRecycled undo that attachment and point the web view at the application context, while the
 * registered reload trigger reloads the web view only after it has been created.
 */
package fi.hs.android.article.delegate

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.Keep
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.findAnyChild
import com.fenravo.android.extensions.removeFromParent
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleBodyEmbeddedBinding
import fi.hs.android.article.ui.ArticleWebView
import fi.hs.android.common.api.model.ArticleBodyPart
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class ArticleBodyEmbeddedDelegate(
    private val componentProvider: ComponentProvider,
    wrapper: Wrapper
) : ArticleDelegate<ArticleBodyEmbeddedDelegate.Data, ArticleBodyEmbeddedBinding>(
    ArticleBodyEmbeddedBinding::inflate,
    wrapper = wrapper
) {

    override fun onBindData(binding: ArticleBodyEmbeddedBinding, data: Data) {
        // Clearing first detaches a web view left from an earlier bind of this row, so the frame
        // never holds two at once.
        reset(binding)

        val webView: ArticleWebView = data.webView(binding.context, componentProvider).apply {
            // The cached view may still sit in another row's frame, and Android refuses to add a
            // view that already has a parent.
            removeFromParent()
            setErrorView(binding.bodyEmbeddedError.root)
        }
        binding.bodyFrameLayout.addView(webView)
        webView.requestLayout()
    }

    override fun onViewRecycled(binding: ArticleBodyEmbeddedBinding) {
        // Detaching happens before the base recycle step, so the recycled row no longer holds the
        // Data's web view.
        reset(binding)

        super.onViewRecycled(binding)
    }

    /**
     * Detaches a previously attached [ArticleWebView] from the frame and moves it back
     * to the application context.
     */
    private fun reset(binding: ArticleBodyEmbeddedBinding) {
        // The cast is nullable; when the frame has no ArticleWebView child, nothing is detached.
        val webView = binding.bodyFrameLayout.findAnyChild { it is ArticleWebView } as ArticleWebView?
        webView?.apply {
            setErrorView(null)
            binding.bodyFrameLayout.removeView(this)
            // The detached view stops referring to the row's context until a later bind sets it
            // again.
            baseContext = context.applicationContext
        }
    }

    class Data(
        private val urlUtils: UrlUtils,
        private val fileChooserListener: EmbedWebView.FileChooserListener,
        private val iframe: ArticleBodyPart.IFrame,
        reloadTrigger: ArticleReloadTrigger
    ) : HashCode {

        private val hashCodeDelegate = hashCodeOf(iframe)

        /**
         * Null until the first webView call, after which the same instance is handed out for as
         * long as this Data lives.
         */
        private var webView: ArticleWebView? = null

        /**
         * The registration result is held in a kept field; the callback does nothing while no web
         * view exists.
         */
        @Keep
        private val triggerListener = reloadTrigger.register {
            webView?.apply {
                logger.debug { "reload webView ${iframe.src}" }
                reload()
            }
        }

        fun webView(context: Context, componentProvider: ComponentProvider): ArticleWebView {
            // A cached view keeps its loaded page and only gets the new base context, so binding
            // again does not reload it.
            return webView?.apply {
                baseContext = context
            } ?: ArticleWebView(context, componentProvider = componentProvider).apply {
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                webViewClient = EmbedWebView.EmbedWebViewClient(this, componentProvider)
                setBackgroundColor(Color.TRANSPARENT)
                setAspectRatio(ratio = iframe.ratio)
                // The URL is loaded only here, once per created view.
                loadUrl(urlUtils.addCookieConsent(iframe.src))
                setFileChooserListener(listener = fileChooserListener)
            }.also { webView = it }
        }

        //region HashCode
        override fun hashCode(): Int = hashCodeDelegate.hashCode()
        //endregion
    }
}
