package fi.hs.android.common.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.fenravo.android.extensions.intentString
import com.fenravo.android.extensions.intentStringOpt
import fi.hs.android.common.R
import fi.hs.android.common.ui.SnapActivity

/**
 * Generic Activity class for WebView based web pages
 *
 * This activity can be opened just by creating an intent with
 * [Intent.putGenericWebViewActivityExtras] or calling
 * [GenericWebViewActivity.createIntent] and to open a link in web activity
 * just call [Context.openLinkInWebActivity]
 *
 * Or this can be used as base class for creating dedicated web pages.
 */
open class GenericWebViewActivity(
  @LayoutRes layout: Int = R.layout.activity_webview
) : SnapActivity(layout), GenericWebViewFragment.Parent {

  /**
   * Keys must match the ones written by putGenericWebViewActivityExtras; the title may be absent,
   * the url is expected.
   */
  private val webViewTitle by intentStringOpt("webview_title")
  override val webViewUrl by intentString("webview_url")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    useToolbarAsBack(webViewTitle)
  }

  /**
   * The page is closed once the app has been in the background long, instead of staying in the
   * back stack.
   */
  override fun onLongBackground() {
    super.onLongBackground()
    finish()
  }

  override fun onBackPressed() {
    // finish() runs even when the base back handling leaves the activity open.
    super.onBackPressed()
    finish()
  }

  companion object {
    fun createIntent(
      context: Context,
      url: String,
      title: String? = null
    ): Intent =
      Intent(context, GenericWebViewActivity::class.java)
        .putGenericWebViewActivityExtras(url, title)
  }
}

/**
 * GenericWebViewActivity reads these keys back; a null title is stored as a null extra.
 */
fun Intent.putGenericWebViewActivityExtras(
  url: String,
  title: String? = null
): Intent =
  putExtra("webview_url", url)
    .putExtra("webview_title", title)

fun Context.openLinkInWebActivity(url: String) {
  // NEW_TASK lets this start from a non-Activity Context.
  startActivity(GenericWebViewActivity.createIntent(this, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
