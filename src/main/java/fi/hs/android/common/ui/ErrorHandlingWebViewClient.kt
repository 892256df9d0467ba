package fi.hs.android.common.ui

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenravo.android.extensions.connectivityManager
import fi.hs.android.common.isConnected
import org.slf4j.Logger
import org.slf4j.LoggerFactory


/**
 * A [WebViewClient] that handles if an error occurred when loading content. You can provide error-views to show when
 * an error occurred and/or you're offline. depending on the connectivity state the correct error-view will be shown.
 *
 * If online and no errorView is provided; no error-view will be shown.
 * If offline and no offlineErrorView is provided; no error-view will be shown.
 */
open class ErrorHandlingWebViewClient(
    private val webView: WebView,
) : WebViewClient() {

    /** The view shown when there was an unknown error when loading online content */
    var errorView: View? = null
    /** The view shown when there was error due to no internet. */
    var offlineErrorView: View? = null

    // Set by main-frame load errors, cleared when a page starts, and read when it finishes to
    // choose the error view.
    private var hasError: Boolean = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Clears an error from a previous load so the new page is judged on its own.
        hasError = false
        logger.debug("onPageStarted: $url")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        logger.debug("onPageFinished, hasError: $hasError")
        if (hasError) {
            // Connectivity is checked when the page finishes, not when the error happened. A
            // missing context counts as offline.
            if (view.context?.connectivityManager?.isConnected() == true) {
                // When online with no errorView, nothing changes and the web view stays visible.
                if (errorView != null) {
                    errorView?.visibility = View.VISIBLE
                    offlineErrorView?.visibility = View.GONE
                    webView.visibility = View.GONE
                }
            } else if (offlineErrorView != null) {
                errorView?.visibility = View.GONE
                offlineErrorView?.visibility = View.VISIBLE
                webView.visibility = View.GONE
            }
        }
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        logger.debug("onReceivedError <deprecated> $failingUrl: $errorCode - $description")
        // The deprecated callback reports only main-page errors, so it sets the flag without a
        // frame check.
        hasError = true
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val url = request.url
        val errorCode = error.errorCode
        val description = error.description
        logger.debug("onReceivedError $url: $errorCode - $description")

        // Failed subresources such as images or iframes leave the page showing.
        if (request.isForMainFrame) {
            hasError = true
        }

        super.onReceivedError(view, request, error)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        val url = request.url
        val statusCode = errorResponse.statusCode

        // HTTP error statuses are only logged. They never set hasError, so the page is still
        // shown.
        logger.debug("onReceivedHttpError $url: $statusCode")

        super.onReceivedHttpError(view, request, errorResponse)
    }
}
