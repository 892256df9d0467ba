package fi.hs.android.common.api

import info.ljungqvist.yaol.Observable

/**
 * A random number kept for the app installation, e.g. the seed of split test variants.
 */
interface AppRandom {
    val longObservable: Observable<Long>
    val long: Long get() = longObservable.value
}
