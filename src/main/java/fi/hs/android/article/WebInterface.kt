/*
 * Receives JSON strings posted by page JavaScript and passes them on to an optional listener. Gson
 * turns each string into a Message. An action takes priority over a podcast, and only the two
 * scroll actions lead to listener calls. Messages with neither field, and text that is not valid
 * JSON, are only logged.
 */
package fi.hs.android.article

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fenravo.android.pass
import mu.KotlinLogging


internal class WebInterface(private val listener: Listener? = null) {

    interface Listener {
        fun onIsConsumingBothScrollEvents()
        fun onIsNotConsumingScrollEvents()
        fun onPodcast(title: String?, subtitle: String?, url: String?)
    }

    @Keep
    class Message {
        var action: String? = null
        var podcast: Podcast? = null
    }

    @Keep
    class Podcast {
        var title: String? = null
        var subtitle: String? = null
        var url: String? = null
    }

    /**
     * The WebView calls this on its own background thread, so listener callbacks run off the main
     * thread.
     */
    @JavascriptInterface
    fun postMessage(jsonMessage: String) {
        try {
            val message = Gson().fromJson(jsonMessage, Message::class.java)

            if (message.action != null) {
                val action = message.action
                logger.debug { "postMessage action: $action" }

                if (action == "embedded-widget:is-consuming-both-scroll-events") {
                    listener?.onIsConsumingBothScrollEvents()
                }
                else if (action == "embedded-widget:is-not-consuming-both-scroll-events") {
                    listener?.onIsNotConsumingScrollEvents()
                }
                else {
                    pass
                }
            }

            else if (message.podcast != null) {
                listener?.onPodcast(message.podcast?.title, message.podcast?.subtitle, message.podcast?.url)
            }

            else {
                logger.warn { "postMessage: unknown message" }
            }
        }
        catch (e: JsonSyntaxException) {
            logger.warn { "postMessage: invalid JSON: $jsonMessage" }
        }
    }
}
