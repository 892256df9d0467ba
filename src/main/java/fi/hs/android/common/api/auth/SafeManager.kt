/*
 * Handles sign-in, logout, token refresh and in-app subscription purchases through callbacks, and
 * provides a default WebView dialog builder.
 */
package fi.hs.android.common.api.auth

import android.app.Dialog
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import fi.hs.android.common.api.providers.WebViewDialogConfiguration

interface SafeManager {

	fun login(token: String, channel: LoginChannel, purchaseToken: String?, callback: (Boolean) -> Unit)

	fun logout()

	fun refreshToken(refreshCallback: ((String?) -> Unit)? = null)

	fun token(forceRefresh: Boolean = false, tokenCallback: (String?) -> Unit)

	fun attachInAppSubscriptionToUser(purchaseToken: String, purchaseCallback: (success: Boolean, email: String?) -> Unit)

	fun finalizeInAppSubscriptionPurchase(purchaseToken: String, purchaseCallback: (success: Boolean, email: String?) -> Unit)

	fun inAppPurchaseFlowFinished()

	/**
	 * A dialog showing the configuration's page; messages the page posts to "Android" go to its postMessage.
	 */
	fun createWebViewDialog(context: Context, configuration: WebViewDialogConfiguration, callback: (Dialog) -> Unit) {
		val webView = WebView(context)
		// JavaScript must be on, or the page could not call the bridge.
		webView.settings.javaScriptEnabled = true
		webView.addJavascriptInterface(object {
			@JavascriptInterface
			fun postMessage(message: String) {
				// WebView calls JavaScript interface methods off the UI thread, so post moves the
				// configuration callback onto the WebView's thread.
				webView.post { configuration.postMessage(webView, message) }
			}
		}, "Android")
		// The interface is added before loading, because injected objects appear only on the next
		// page load.
		webView.loadUrl(configuration.url.value)
		// The dialog is passed to the callback unshown; showing it is left to the caller.
		callback(Dialog(context).apply { setContentView(webView) })
	}

}
