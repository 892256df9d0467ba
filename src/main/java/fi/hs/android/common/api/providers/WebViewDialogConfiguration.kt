/*
 * DialogConfiguration pairing a FinalUrl with a callback that hands a WebView a message and
 * returns a Boolean.
 */
package fi.hs.android.common.api.providers

import android.webkit.WebView
import fi.hs.android.common.api.network.FinalUrl

data class WebViewDialogConfiguration(val url: FinalUrl, val postMessage: (webView: WebView, message: String) -> Boolean) : DialogConfiguration()
