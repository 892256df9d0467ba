/*
 * Routes messages posted by page JavaScript to native paywall actions on the Listener; an in-app
 * purchase order first needs a product id parsed with Moshi.
 */
package fi.hs.android.safe.web

import android.webkit.JavascriptInterface
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import fi.hs.android.common.network.PaywallEvent
import fi.hs.android.common.network.WebInterface

internal class SafeWebInterface(val listener: Listener?, val moshi: Moshi) : WebInterface {

    interface Listener {
        fun onIapAction(productId: String)
        fun onGoogleAuth()
        fun onFacebookAuth()
    }

    @JavascriptInterface
    override fun postMessage(message: String) = super.postMessage(message)

    /**
     * Null when the JSON lacks parameters or product, and then no purchase is requested.
     */
    private fun String.extractProductId(): String? =
        moshi.adapter<PaywallEvent>().fromJson(this)?.parameters?.product

    override fun onAction(action: String, jsonMessage: String) {
        when (action) {
            "safe:iap-order" -> {
                jsonMessage.extractProductId()?.let { productId -> listener?.onIapAction(productId) }
            }
            "startNativeGoogleTokenFetching" -> listener?.onGoogleAuth()
            "startNativeFacebookTokenFetching" -> listener?.onFacebookAuth()
            else -> {
                logger.warn { "Unknown action" }
            }
        }
        // Logged for every action, known or not.
        logger.info { "onAction: $action" }
    }
}
