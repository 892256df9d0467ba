/*
 * Maps a forecast's weather symbol to a drawable id via the activity's weather provider, passing
 * an empty string when the forecast or symbol is missing.
 */
package fi.hs.android.front

import fi.hs.android.common.api.providers.CityWeatherForecast

internal class FrontActivityWeatherSymbolDrawable(private val activity: FrontActivity) : (CityWeatherForecast?) -> Int? {
    override fun invoke(forecast: CityWeatherForecast?): Int? =
        activity.weatherProvider.symbolDrawableResId(forecast?.weatherSymbol.orEmpty())
}
