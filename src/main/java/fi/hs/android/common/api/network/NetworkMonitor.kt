package fi.hs.android.common.api.network

import info.ljungqvist.yaol.Observable

interface NetworkMonitor {
    enum class NetworkType {
        NONE,
        METERED,
        UNMETERED,
    }

    val networkType: NetworkType

    /** True whenever the network type is other than NONE. */
    val internetAvailableObservable: Observable<Boolean>
}
