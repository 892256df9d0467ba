/*
 * Reduces a forecast-and-location record to the widget's weather summary using only the first
 * forecast; a null record or an empty forecast list gives null, and a missing weather symbol gives
 * a null drawable.
 */
package fi.hs.android.widget

import fi.hs.android.common.api.providers.WeatherProvider
import fi.hs.android.database.boa.WeatherForecastsAndLocation

class WeatherObservableFunction(private val weatherProvider: WeatherProvider) : (WeatherForecastsAndLocation?) -> DataHandler.Weather? {

    override fun invoke(forecastAndLocation: WeatherForecastsAndLocation?): DataHandler.Weather? {
        return forecastAndLocation?.let {
            it.forecasts.firstOrNull()?.let { forecast ->
                DataHandler.Weather(forecastAndLocation.location.name, forecast.temperature, forecast.weatherSymbol?.let(weatherProvider::symbolDrawableResId))
            }
        }
    }
}
