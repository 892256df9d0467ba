/*
 * Acts as a JavaScript bridge. postMessage parses the JSON only to find its action, then hands
 * both the action and the raw JSON to the implementer's onAction.
 */
package fi.hs.android.common.network

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException

interface WebInterface {

    /**
     * Called only with a non-null action, together with the full original JSON so the implementer
     * can read its own fields.
     */
    @Throws(IOException::class)
    fun onAction(action: String, jsonMessage: String)

    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage(jsonMessage: String) {
        try {
            val action = Gson().fromJson<Message>(jsonMessage, Message::class.java).action
            if (action != null) {
                logger.debug("Message from javascript: action = $action")
                onAction(action, jsonMessage)
            } else {
                logger.warn { "Message from javascript without action" }
            }
        } catch (ex: JsonSyntaxException) {
            logger.warn { "Invalid json $jsonMessage" }
        }
    }

    /**
     * Kept so that Gson's reflection can still find the action field after code shrinking.
     */
    @Keep
    class Message {

        internal var action: String? = null
    }
}
