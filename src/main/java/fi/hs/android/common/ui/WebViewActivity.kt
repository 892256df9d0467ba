package fi.hs.android.common.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.annotation.LayoutRes
import com.fenravo.android.extensions.view
import fi.hs.android.common.R

/**
 * A [SnapActivity] showing a web page in the WebView of its layout (id `webView`), with
 * JavaScript on; the WebView pauses and resumes with the activity.
 */
abstract class WebViewActivity(@LayoutRes layout: Int) : SnapActivity(layout) {

    val webView: WebView by view(R.id.webView)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }
}
