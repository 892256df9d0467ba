@file:JvmName("GenericWebViewActivityKt")

package fi.hs.android.common.webview

import android.content.Context
import android.content.Intent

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
