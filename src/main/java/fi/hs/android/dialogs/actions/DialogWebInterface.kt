/*
 * Exposes postMessage to page scripts in a WebView; when the base interface reports an action, its
 * JSON payload goes to the listener and only the action name is logged.
 */
package fi.hs.android.dialogs.actions

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import fi.hs.android.common.network.WebInterface
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

@Keep
class DialogWebInterface(private val listener: Listener) :
    WebInterface {

    interface Listener {
        fun onAction(jsonMessage: String)
    }

    /**
     * The annotation is what makes this inherited method callable from JavaScript.
     */
    @JavascriptInterface
    override fun postMessage(message: String) = super.postMessage(message)

    override fun onAction(action: String, jsonMessage: String) {
        listener.onAction(jsonMessage)
        logger.info { "onAction: $action" }
    }

}
