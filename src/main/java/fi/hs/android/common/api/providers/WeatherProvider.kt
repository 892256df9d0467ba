/*
 * Exposes city name, coordinates and forecast as nullable Observables, with a load() entry point,
 * plus temperature formatting and mapping from a symbol to a drawable.
 */
package fi.hs.android.common.api.providers

import androidx.annotation.DrawableRes
import fi.hs.android.common.api.location.NamedLocation
import info.ljungqvist.yaol.Observable

interface WeatherProvider {
    fun load()
    val cityNameObservable: Observable<String?>
    val cityCoordinatesObservable: Observable<NamedLocation?>
    val weatherForecast: Observable<CityWeatherForecast?>
    fun formatTemperature(temperature: Int): String
    @DrawableRes
    fun symbolDrawableResId(symbol: String): Int
}
