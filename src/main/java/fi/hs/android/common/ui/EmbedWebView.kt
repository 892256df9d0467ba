package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.network.getUserAgent

/**
 * WebView for content embedded in articles and teasers (iframes): JavaScript on, the app's user
 * agent, an optional height-to-width ratio and file chooser requests passed to a listener.
 */
@SuppressLint("SetJavaScriptEnabled")
open class EmbedWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    WebView(context, attrs, defStyleAttr) {

    interface FileChooserListener {
        fun onShowFileChooser(
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        )
    }

    /**
     * Opens links of the app's own site in the app, without a progress bar.
     */
    class EmbedWebViewClient(webView: EmbedWebView, componentProvider: ComponentProvider) :
        WebViewClientWithProgress(componentProvider, webView, ProgressType.PROGRESS_NONE)

    private var aspectRatio: Float? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        if (!isInEditMode) {
            settings.userAgentString = getUserAgent()
        }
    }

    /**
     * Height as a share of the width; null lets the content decide the height.
     */
    fun setAspectRatio(ratio: Float?) {
        aspectRatio = ratio
        requestLayout()
    }

    fun setFileChooserListener(listener: FileChooserListener) {
        webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                listener.onShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val ratio = aspectRatio
        if (ratio == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((width * ratio).toInt(), MeasureSpec.EXACTLY)
            )
        }
    }
}
