/*
 * Receives messages that the comments page posts through the JavaScript bridge and sends each
 * action to a Handler. For JWT requests it gives the handler a callback that returns the token to
 * the page as a 'comment:pass-jwt-token' window event.
 */
package fi.hs.android.article.comments

import android.webkit.JavascriptInterface
import android.webkit.WebView
import fi.hs.android.common.network.WebInterface
import java.io.IOException
import mu.KLogger
import mu.KotlinLogging

class CommentsWebInterface(private val handler: Handler) : WebInterface {
    interface Handler {
        fun onLoginRequired()
        fun onRegister()
        fun onJwtRequired(callback: (WebView, jwt: String) -> Unit)
        fun onRefreshJwt(callback: (WebView, jwt: String) -> Unit)
    }

    @JavascriptInterface
    @Throws(IOException::class)
    override fun postMessage(message: String) {
        // Overridden only to carry the JavascriptInterface annotation, which exposes the method to
        // page scripts.
        super.postMessage(message)
    }

    override fun onAction(action: String, jsonMessage: String) {
        logger.debug { "onAction: $action" }

        when (action) {
            "comment:register" -> {
                handler.onRegister()
            }
            "comment:login-required" -> {
                handler.onLoginRequired()
            }
            "comment:jwt-required" -> {
                // The first token goes in through a javascript: URL and refreshed tokens through
                // evaluateJavascript; both dispatch the same event.
                handler.onJwtRequired { webView, jwt -> webView.loadUrl(passJwtTokenJS(jwt)) }
            }
            "comment:refresh-jwt" -> {
                handler.onRefreshJwt { webView, jwt -> webView.evaluateJavascript(passJwtTokenSource(jwt), null) }
            }
            else -> {
                logger.warn { "Unknown action: $action" }
            }
        }
    }
}

/**
 * Form with the javascript: prefix, for use with WebView.loadUrl.
 */
fun passJwtTokenJS(jwt: String): String = "javascript:${passJwtTokenSource(jwt)}"

internal val logger: KLogger = KotlinLogging.logger {}

internal fun passJwtTokenSource(jwt: String) = """
        window.dispatchEvent(new CustomEvent('comment:pass-jwt-token', {
            detail: {
                jwt: "$jwt"
            }
        }));
        """
