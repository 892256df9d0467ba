/*
 * Full-screen web view that loads the URL stored in its launching intent on every resume and swaps
 * in a blank page on pause, so playback does not continue in the background.
 */
package fi.hs.android.video

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.fenravo.android.intentString
import fi.hs.android.common.ui.WebViewActivity

internal class VideoWebActivity : WebViewActivity(R.layout.video_web_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onResume() {
        super.onResume()
        webView.loadUrl(intent.videoUrl)
    }

    override fun onPause() {
        super.onPause()
        webView.stopLoading()
        // Loading about:blank replaces the page, which stops any media it was playing.
        webView.loadUrl("about:blank")
    }

    companion object {
        /**
         * Reads and writes the URL as a string extra on the intent that starts this activity.
         */
        var Intent.videoUrl: String by intentString()
    }
}
