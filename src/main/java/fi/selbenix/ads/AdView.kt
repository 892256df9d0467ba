package fi.selbenix.ads

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

/** Shows one slot ad flight: its page in a web view filling the view. */
class AdView(context: Context) : FrameLayout(context) {
    private var webView: WebView? = null
    var flight: SlotAdFlight? = null
        private set

    /** Shows flight; onReady is called with it once its page is set. A flight without a page shows nothing. */
    fun configure(flight: SlotAdFlight, onReady: (SlotAdFlight) -> Unit) {
        this.flight = flight
        val url = flight.url ?: run { webView?.loadUrl("about:blank"); return }
        val view = webView ?: WebView(context).also {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            webView = it
        }
        view.loadUrl(url)
        onReady(flight)
    }

    /** The ad came into view: its page runs (timers, animations) again. */
    fun didAppear() {
        webView?.onResume()
    }

    /** The ad left the view: its page is paused until it appears again. */
    fun didDisappear() {
        webView?.onPause()
    }

    fun dispose() {
        webView?.let {
            removeView(it)
            it.destroy()
        }
        webView = null
        flight = null
    }
}
