/*
 * Turns an optional city name into an observable one: a given name becomes a constant observable,
 * while a null name joins the nearest-city stream with the location-enabled setting through
 * CityNameJoiner.
 */
package fi.hs.android.widget

import fi.hs.android.common.api.location.LocationProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

class CityNameObservableFunction(private val locationProvider: LocationProvider, private val settings: Settings) : (String?) -> Observable<String> {

    override fun invoke(cityName: String?): Observable<String> =
            (cityName?.let(::immutableObservable) ?: locationProvider.nearestCityObservable
                    .join(settings.isLocationEnabledObservable, CityNameJoiner))
}
