package fi.hs.android.lanecontentservice

import info.ljungqvist.yaol.Observable

/**
 * Something whose work can be cancelled; the observable turns true once it is.
 */
interface LcCancelable {
    val isCancelledObservable: Observable<Boolean>
}
