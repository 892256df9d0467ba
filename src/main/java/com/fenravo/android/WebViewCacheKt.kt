@file:JvmName("WebViewCacheKt")

package com.fenravo.android

import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView

internal val <V : WebView> V.baseContext: Context
    get() = context

/**
 * Does nothing when the view was not created with a MutableContextWrapper.
 */
internal fun <V : WebView> V.setBaseContext(context: Context) {
    (baseContext as? MutableContextWrapper)?.setBaseContext(context)
}
