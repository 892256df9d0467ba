/*
 * Shortcuts on the shared CookieManager instance: clearing cookies with no callback and allowing
 * third-party cookies for a WebView.
 */
package com.fenravo.android.cookie

import android.webkit.CookieManager
import android.webkit.WebView

val cookieManager: CookieManager
    get() = CookieManager.getInstance()

fun CookieManager.removeAllCookies() = removeAllCookies(null)

fun CookieManager.setAcceptThirdPartyCookies(webView: WebView) = setAcceptThirdPartyCookies(webView, true)
