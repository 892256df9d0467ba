/*
 * Hosts a WebView with JavaScript and DOM storage enabled, loads the URL its hosting activity
 * exposes through Parent, and reloads on demand as a Loadable. onCreateView inflates the layout,
 * wires the progress client and the back-key handler, and stores the WebView. onActivityCreated
 * then calls loadUrl, which relies on webView having been set already. The hosting activity must
 * implement Parent, because loadUrl casts to it.
 */
package fi.hs.android.common.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.fenravo.android.extensions.runInUiIfAttached
import fi.hs.android.common.R
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.common.ui.WebViewClientWithProgress
import org.koin.android.ext.android.getKoin

/**
 * Generic Fragment class for WebView based web pages
 */
open class GenericWebViewFragment : SnapFragment(), Loadable {

  /**
   * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var webView: WebView
  /*
   layoutRes can be overridden in children through getLayout
  */
  private val layoutRes = R.layout.activity_front_webview

  /**
   * Subclasses may return another layout, but it must hold the genericWebview and progressBar ids
   * that onCreateView looks up.
   */
  @LayoutRes
  open fun getLayout(): Int = layoutRes

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(getLayout(), container, false)
    webView = view.findViewById<WebView>(R.id.genericWebview)
    webView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
    }
    webView.webChromeClient = WebChromeClient()
    val progressClient = WebViewClientWithProgress(
      getKoin().get<ComponentProvider>(),
      webView,
      WebViewClientWithProgress.ProgressType.PROGRESS_BAR
    )
    progressClient.progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    // Back key navigates back in the WebView history when possible
    webView.setOnKeyListener { v, keyCode, event ->
      val webView = v as WebView
      // Only a key-down of back with history is consumed; other cases return false so the activity
      // handles back itself.
      if (event.action == KeyEvent.ACTION_DOWN &&
        keyCode == KeyEvent.KEYCODE_BACK &&
        webView.canGoBack()
      ) {
        webView.goBack()
        true
      } else {
        false
      }
    }
    webView.webViewClient = progressClient
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    loadUrl()
  }

  open fun loadUrl() {
    val lifecycleActivity: FragmentActivity? = getLifecycleActivity()
    if (lifecycleActivity != null) {
      // A null activity (fragment detached) skips loading; a host that is not a Parent throws
      // ClassCastException here.
      webView.loadUrl((lifecycleActivity as Parent).webViewUrl)
    }
  }

  override fun load(force: Boolean) {
    // Does nothing when the fragment is not attached; otherwise scrolls to the top before
    // reloading the current page.
    runInUiIfAttached {
      smoothScrollToTop()
      webView.reload()
    }
  }

  override fun smoothScrollToTop() {
    webView.scrollTo(0, 0)
  }

  interface Parent {
    val webViewUrl: String
  }
}
