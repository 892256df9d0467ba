/*
 * Gives callers a function form of the cookieManager value.
 */
package com.fenravo.android.cookie

import android.webkit.CookieManager

fun getCookieManager(): CookieManager = cookieManager
