/*
 * Function object that formats a forecast's temperature through the activity's weather provider,
 * returning null when there is no forecast.
 */
package fi.hs.android.front

import fi.hs.android.common.api.providers.CityWeatherForecast

internal class FrontActivityTemperatureFormatter(private val activity: FrontActivity) : (CityWeatherForecast?) -> String? {
    override fun invoke(forecast: CityWeatherForecast?): String? =
        forecast?.let { activity.weatherProvider.formatTemperature(it.temperature) }
}
