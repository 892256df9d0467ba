package fi.hs.android.common.api.location

import info.ljungqvist.yaol.Observable

interface LocationProvider {
    fun getDefaultLocation(): NamedLocation
    /**
     * Observable, so the city name can change after subscribing.
     */
    fun getNearestCityObservable(): Observable<String>
}
