/*
 * Foreground state of the app, readable now or observed for changes.
 */
package fi.hs.android.common.api

import info.ljungqvist.yaol.Observable

interface InForegroundStateHolder {
    val inForegroundObservable: Observable<Boolean>
    val inForeground: Boolean
}
