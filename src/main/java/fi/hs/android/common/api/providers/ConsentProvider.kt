/*
 * Exposes each consent flag both as a current Boolean and as an Observable of it. It also starts
 * either a consent check or a consent edit, and each reports its UI progress back through a
 * ConsentListener.
 */
package fi.hs.android.common.api.providers

import android.app.Activity

import info.ljungqvist.yaol.Observable

interface ConsentProvider {
    /**
     * Each flag comes as a pair, a plain value and its Observable, so code that must react to
     * changes subscribes instead of reading once.
     */
    val spamObservable: Observable<Boolean>
    val spam: Boolean
    val spmaObservable: Observable<Boolean>
    val spma: Boolean
    val spadObservable: Observable<Boolean>
    val spad: Boolean
    val spcxObservable: Observable<Boolean>
    val spcx: Boolean
    val sppdObservable: Observable<Boolean>
    val sppd: Boolean
    val purpose1Observable: Observable<Boolean>
    val purpose1: Boolean

    /**
     * throttle and sendAnalytics have no defaults; editConsents takes no throttle at all.
     */
    fun checkConsents(
        activity: Activity,
        callback: ConsentListener,
        throttle: Boolean,
        sendAnalytics: Boolean,
    )

    fun editConsents(
        activity: Activity,
        callback: ConsentListener,
        sendAnalytics: Boolean
    )
}
