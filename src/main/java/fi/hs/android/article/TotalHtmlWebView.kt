/*
 * Sets up a WebView for full HTML articles and lets callers attach error views to it. initWebView
 * applies the settings and registers a JavaScript bridge named AndroidWebInterface. Podcast
 * messages from that bridge start an audio service and then the player activity. It then installs
 * an ErrorHandlingWebViewClient and returns it, so each view can keep it as its client.
 */
package fi.hs.android.article

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.network.getUserAgent
import fi.hs.android.common.ui.ErrorHandlingWebViewClient
import fi.hs.android.common.ui.getSnapActivity
import mu.KotlinLogging

interface TotalHtmlWebView {
    val client: ErrorHandlingWebViewClient

    /**
     * Both setters write to the client that initWebView returned. Passing null detaches the view,
     * which the cache does on detach.
     */
    fun setErrorView(view: View?) { client.errorView = view }
    fun setOfflineErrorView(view: View?) { client.offlineErrorView = view }
}

@SuppressLint("SetJavaScriptEnabled")
internal fun initWebView(
    webView: WebView,
    componentProvider: ComponentProvider
): ErrorHandlingWebViewClient {
    webView.settings.apply {
        javaScriptEnabled = true
        setSupportZoom(false)
        databaseEnabled = true
        allowFileAccess = true
        // File access stays on, but pages loaded from file URLs may not read other files or other
        // origins.
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        domStorageEnabled = true
        setGeolocationEnabled(true)
        javaScriptCanOpenWindowsAutomatically = true
        mediaPlaybackRequiresUserGesture = false
        loadWithOverviewMode = true

        userAgentString = webView.getUserAgent()
    }

    webView.addJavascriptInterface(
        WebInterface(object : WebInterface.Listener {
            override fun onIsConsumingBothScrollEvents() {
                // Scroll consumption reports are ignored
            }

            override fun onIsNotConsumingScrollEvents() {
                // Scroll consumption reports are ignored
            }

            override fun onPodcast(title: String?, subtitle: String?, url: String?) {
                // A podcast without a URL is dropped, while a null title or subtitle is passed on
                // as is.
                url ?: return

                val context = webView.context

                componentProvider.createAudioPodcastPlayIntent(context, url, title, subtitle).also {
                    context.startService(it)
                }

                componentProvider.createAudioPlayerActivityIntent(context).also {
                    context.startActivity(it)
                }
            }
        }),

        "AndroidWebInterface"
    )

    return ErrorHandlingWebViewClient(webView).also {
        webView.webViewClient = it

        // A chrome client is set only when an activity can be found from the view; otherwise the
        // WebView keeps its default.
        val activityContext = webView.getSnapActivity()
        if (activityContext != null) {
            webView.webChromeClient = TotalHtmlWebChromeClient(activityContext)
        }
    }
}
