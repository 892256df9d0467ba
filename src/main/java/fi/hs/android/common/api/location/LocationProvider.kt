/*
 * Supplies a default named location and an observable stream of nearest-city names.
 */
package fi.hs.android.common.api.location

import info.ljungqvist.yaol.Observable

interface LocationProvider {
    val defaultLocation: NamedLocation
    val nearestCityObservable: Observable<String>
}
