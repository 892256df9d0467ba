@file:JvmName("CookieConsentHandlerKt")

package fi.hs.android.common.network

import info.ljungqvist.yaol.Observable

/**
 * true becomes 1 and false becomes 0, the digits of the consent string.
 */
internal fun Observable<Boolean>.toInt(): Observable<Int> {
    return map { if (it) 1 else 0 }
}
