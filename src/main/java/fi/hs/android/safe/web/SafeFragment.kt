/*
 * Shows a web page for a SafeViewType in a SafeWebView and tells registered listeners once the
 * page flow completes. Callers configure it with setArguments before its view is created.
 * onCreateView then builds a SafeWebViewClient, attaches it and starts loading, and the client's
 * completion callback leads to onWebViewCompleted. That method detaches the client from the
 * WebView and runs each listener once, under the same lock that addOnCompletedListener uses.
 */
package fi.hs.android.safe.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.fenravo.android.extensions.argumentSerializable
import com.fenravo.android.extensions.lifecycleActivity
import com.fenravo.android.runInUi
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.safe.R
import org.koin.android.ext.android.inject

class SafeFragment : Fragment() {
    private var safeWebView: SafeWebView? = null
    private var webViewClient: SafeWebViewClient? = null
    val analytics: Analytics by inject()
    private val componentProvider: ComponentProvider by inject()
    private val safeManager: SafeManager by inject()
    private val safeUrlProvider: SafeUrlProvider by inject()
    val safeLayoutId: Int = R.layout.safe_fragment

    private var viewType: SafeViewType by argumentSerializable()

    /**
     * Read once on first access, so setArguments must run before onCreateView for the card flag to
     * take effect; without an arguments bundle it is false.
     */
    private val showLoginCard: Boolean by lazy {
        arguments?.getBoolean("SHOW_LOGIN_CARD", false) ?: false
    }

    fun setProgressBar(progressBar: ProgressBar?) {
        // Does nothing until onCreateView has created the client.
        webViewClient?.progressBar = progressBar
    }

    private var onCompletedListeners = listOf<(() -> Unit)>()

    /**
     * Replaces the list under the fragment's lock, so onWebViewCompleted iterates a stable list;
     * the listener is returned as given.
     */
    fun addOnCompletedListener(listener: () -> Unit): () -> Unit {
        synchronized(this) {
            onCompletedListeners = onCompletedListeners + listener
        }
        return listener
    }

    fun setArguments(viewType: SafeViewType, showLoginCard: Boolean = false) = apply {
        // An existing bundle is reused so values already stored in it stay.
        val arguments = arguments ?: Bundle()
        arguments.putBoolean("SHOW_LOGIN_CARD", showLoginCard)

        this.arguments = arguments

        this.viewType = viewType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(safeLayoutId, container, false).apply {
            findViewById<View>(R.id.onboardingLoginCard)?.visibility =
                if (!showLoginCard) View.GONE else View.VISIBLE

            safeWebView = findViewById<SafeWebView>(R.id.paywallPageSafeWebView).also {
                it.setup(analytics)
                val client = createSafeWebViewClient(it)
                webViewClient = client
                it.webViewClient = client
            }

            // Loading starts only after the client is attached, so the client receives the page's
            // events.
            webViewClient?.loadWebView(viewType)
        }
    }

    fun createSafeWebViewClient(safeWebView: SafeWebView) = SafeWebViewClient(
        componentProvider,
        safeManager,
        safeUrlProvider,
        safeWebView,
        this
    ) {
        // Completion is routed through runInUi before onWebViewCompleted touches the WebView.
        runInUi { onWebViewCompleted() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is sent when the fragment has no lifecycle activity.
        if (showLoginCard) {
            lifecycleActivity?.let {
                analytics.sendSectionView(
                    it,
                    "Sinulle/Kirjaudu",
                    EventType.appear(true)
                )
            }
        }
    }

    /**
     * Make sure the WebView unregisters any listeners/handlers!
     */
    fun onWebViewCompleted() {
        synchronized(this) {
            safeWebView?.apply {
                stopLoading()
                webViewClient = WebViewClient()
                webChromeClient = null
            }

            // Listeners are cleared after running, so a second completion calls none of them.
            onCompletedListeners.forEach { it.invoke() }
            onCompletedListeners = emptyList()
        }
    }
}
